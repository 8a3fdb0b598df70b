/*
 * Parses the "data" array of a JSON object into UniverseCommentListInfo objects in the
 * constructor. A caller can later replace the whole list through the setter.
 */
package com.op.one.handler;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.entity.UniverseCommentListInfo;
import com.op.one.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宇宙评论列表接口
 *
 */
public class UniverseCommentListHandler {

	/**
	 * setUniverseCommentListInfos replaces this field, so a list reference taken earlier no longer
	 * matches what the handler holds.
	 */
	private List<UniverseCommentListInfo> universeCommentListInfos = new ArrayList<UniverseCommentListInfo>();

	public UniverseCommentListHandler(JSONObject obj){
		
		 JSONArray array = obj.optJSONArray("data");
		 if(Util.isNotEmpty(array)){
			 
			 for(int i = 0 ; i < array.length() ; i++){
				 try{
					 UniverseCommentListInfo universeCommentListInfo = new UniverseCommentListInfo(array.getJSONObject(i));
					 universeCommentListInfos.add(universeCommentListInfo);
				 }catch (Exception e){
					 // This catch takes any Exception, not only JSONException, so one bad entry is
					 // logged and skipped while the rest still parse.
					 LogUtils.e("universeCommentListInfos json解析错误:" + e.getMessage());
				 }
			 }
		 }
	}

	public List<UniverseCommentListInfo> getUniverseCommentListInfos() {
		return universeCommentListInfos;
	}

	public void setUniverseCommentListInfos(List<UniverseCommentListInfo> universeCommentListInfos) {
		this.universeCommentListInfos = universeCommentListInfos;
	}
	
}
