/*
 * Builds the full address of each server endpoint the client calls, by joining one fixed base
 * address with a path literal that belongs to each method. The class holds no mutable state: its
 * only field is the constant base, and each method takes no arguments and has no side effects, so
 * call order never matters. The base and each path are compile-time constants, so each method's
 * return expression is itself a constant and repeated calls return the same interned string.
 */
package com.op.one.utils;

/**
 * Paths are grouped by their first segment, such as /user, /master, /cms, /activity, /sign, /medit
 * and /giving. When matching a server route to its method, search for that segment in the literals
 * rather than in the method names.
 */
public class Urls {
	public static final String BASE_URL = "https://service.example/service";
	
	/**
	 * Reads only the constant base and appends its own path; none of the returned strings carries
	 * a query string, so any request parameters are not part of these addresses.
	 */
	public static String getSendSMSUrl () {
		return BASE_URL + "/sys/smsSend";
	}

	public static String getLoginUrl() {
		return BASE_URL + "/user/login";
	}

	/**
	 * Several methods drop the get prefix or the Url suffix. The result depends only on the
	 * literal, so renaming a method changes nothing on the server side.
	 */
	public static String loginByThirdParty() {
		return BASE_URL + "/user/loginByThirdParty";
	}
	
	public static String getRegisterUrl() {
		return BASE_URL + "/user/register";
	}

	/**
	 * The path is /user/resetPwd, which the method name does not reflect, so look up this route by
	 * its literal.
	 */
	public static String getForgetUrl() {
		return BASE_URL + "/user/resetPwd";
	}

	public static String getChangePwdUrl() {
		return BASE_URL + "/user/modifyPwd";
	}
	
	public static String getChangePhoneUrl() {
		return BASE_URL + "/user/rebindMobile";
	}
	
	/**
	 * Returns /discovery/getOnedooIndex, a different path from the one discoveryOnedooIndex
	 * returns further down (/discovery/onedoo/index), so the two methods are not interchangeable.
	 */
	public static String getBlogListUrl() {
		return BASE_URL + "/discovery/getOnedooIndex";
	}
	
	public static String getDeleteBlogUrl() {
		return BASE_URL + "/cms/deleteBlog";
	}
	
	public static String getMasterListUrl() {
		return BASE_URL + "/master/list";
	}
	
	public static String getUserInfoUrl() {
		return BASE_URL + "/user/getInfo";
	}
	
	public static String getuploadHeadPicUrl() {
		return BASE_URL + "/user/uploadPortrait";
	}
	
	public static String getChangeNickNameUrl() {
		return BASE_URL + "/user/modifyInfo";
	}
	
	public static String getNameAuthUrl() {
		return BASE_URL + "/user/realNameAuth";
	}
	
	public static String getFollowMasterListUrl() {
		return BASE_URL + "/master/focusedMasterList";
	}
	
	public static String getFansListUrl() {
		return BASE_URL + "/master/fansList";
	}

	public static String getMasterDetailUrl() {
		return BASE_URL + "/master/detail";
	}
	
	public static String getSearchMasterUrl() {
		return BASE_URL + "/master/search";
	}
	
	public static String getSearchFansUrl() {
		return BASE_URL + "/master/searchFans";
	}

	/**
	 * Sits under /user even though the neighbouring follow and fan list methods use /master.
	 */
	public static String getFollowUrl() {
		return BASE_URL + "/user/focusMaster";
	}
	
	public static String getSendBlogUrl() {
		return BASE_URL + "/cms/addBlog";
	}
	
	public static String getFoliListUrl() {
		return BASE_URL + "/cms/buddhistCalendar";
	}
	
	public static String getGroupListUrl () {
		return BASE_URL + "/group/list";
	}
	
	public static String getCreateGroupUrl () {
		return BASE_URL + "/group/create";
	}
	
	public static String getAddMemberUrl () {
		return BASE_URL + "/group/addMember";
	}
	
	/**
	 * Maps to /group/kickMember, so the method name and the path word differ.
	 */
	public static String getRemoveMemberUrl () {
		return BASE_URL + "/group/kickMember";
	}
	
	public static String getQuitMemberUrl () {
		return BASE_URL + "/group/quit";
	}
	
	public static String getGroupUpdateNameUrl () {
		return BASE_URL + "/group/updateName";
	}
	
	/**
	 * The /activity methods from here on cover listing, detail, collect, enroll and trend routes.
	 * Each collect or enroll route is a separate path from its matching cancel route.
	 */
	public static String getActivityListUrl() {
		return BASE_URL + "/activity/list";
	}

	public static String activityCategoryList() {
		return BASE_URL + "/activity/categoryList";
	}
	
	public static String getAtyDetailUrl() {
		return BASE_URL + "/activity/detail";
	}
	public static String getAtyCollectListUrl() {
		return BASE_URL + "/activity/activityCollectList";
	}
	
	public static String getAtyMyListUrl() {
		return BASE_URL + "/activity/myList";
	}
	
	public static String getAtyAttendListUrl() {
		return BASE_URL + "/activity/activityAttendList";
	}
	
	public static String getAtyCollectUrl() {
		return BASE_URL + "/activity/collect";
	}
	
	public static String getAtyCancelCollectUrl() {
		return BASE_URL + "/activity/cancelCollect";
	}
	
	public static String getAtyEnrollUrl() {
		return BASE_URL + "/activity/enroll";
	}
	
	public static String getAtyCancelEnrollUrl() {
		return BASE_URL + "/activity/cancelEnroll";
	}
	
	public static String getAtyAddTrendUrl() {
		return BASE_URL + "/activity/addTrend";
	}
	
	public static String getAtyDeleteTrendUrl() {
		return BASE_URL + "/activity/deleteTrend";
	}
	
	/**
	 * Returns a /user path, although the result is a list of points rather than user details.
	 */
	public static String getPointListUrl() {
		return BASE_URL + "/user/listPoint";
	}
	
	public static String getFeedBackUrl() {
		return BASE_URL + "/sys/saveGuestbook";
	}
	
	public static String getDislikeBlogUrl() {
		return BASE_URL + "/cms/dislikeBlog";
	}
	
	public static String getLikeBlogUrl() {
		return BASE_URL + "/cms/likeBlog";
	}
	
	public static String getAboutUrl() {
		return BASE_URL + "/cms/about";
	}
	
	public static String getProtocolUrl() {
		return BASE_URL + "/cms/registerProtocol";
	}
	
	/**
	 * Returns /sys/init, which shares the /sys prefix with the SMS and feedback endpoints.
	 */
	public static String getUpdateUrl() {
		return BASE_URL + "/sys/init";
	}
	
	public static String getSignInUrl() {
		return BASE_URL + "/activity/signIn";
	}
	
	public static String getZanListUrl() {
		return BASE_URL + "/cms/blogLikerList";
	}
	
	public static String getShareListUrl() {
		return BASE_URL + "/user/blogShareList";
	}
	
	public static String getCommentListUrl() {
		return BASE_URL + "/cms/blogCommentList";
	}
	
	public static String getUpdateShareUrl() {
		return BASE_URL + "/user/addShare";
	}
	
	public static String getAddBlogCommentUrl() {
		return BASE_URL + "/cms/addBlogComment";
	}
	
	public static String getDelBlogCommentUrl() {
		return BASE_URL + "/cms/deleteBlogComment";
	}
	
	public static String getValidateMobileUrl() {
		return BASE_URL + "/user/validateMobile";
	}
	
	/**
	 * Adding, removing and listing blacklist entries are three separate /master paths. Removal is
	 * /removeBlackList and listing is /getBlackList, so only the add path matches its method name.
	 */
	public static String getAddBlackListUrl() {
		return BASE_URL + "/master/addBlackList";
	}
	
	public static String getDelBlackListUrl() {
		return BASE_URL + "/master/removeBlackList";
	}
	
	public static String getBlackListUrl() {
		return BASE_URL + "/master/getBlackList";
	}
	
	public static String getUploadTokenUrl() {
		return BASE_URL + "/user/uploadUmengToken";
	}
	
	public static String getJoinH5Url() {
		return BASE_URL + "/user/membership";
	}
	
	/**
	 * The /sign methods from here down use the /sign/event, /sign/record and /sign/authorize
	 * prefixes. /sign/event/scanqrcode is all lower case, and URL paths are case-sensitive, so
	 * keep each literal's case exactly when editing it.
	 */
	public static String getSignEventActivitys() {
		return BASE_URL + "/sign/event/activitys";
	}
	
	public static String signEventCreate() {
		return BASE_URL + "/sign/event/create";
	}
	
	public static String signEventUpdate() {
		return BASE_URL + "/sign/event/update";
	}
	
	public static String signEventScanQrCode() {
		return BASE_URL + "/sign/event/scanqrcode";
	}

	public static String signRecordList() {
		return BASE_URL + "/sign/record/list";
	}

	public static String signRecordSearch() {
		return BASE_URL + "/sign/record/search";
	}
	
	public static String signAuthorizeList() {
		return BASE_URL + "/sign/authorize/list";
	}
	
	public static String signAuthorizeDelete() {
		return BASE_URL + "/sign/authorize/delete";
	}
	
	public static String signAuthorizeUser() {
		return BASE_URL + "/sign/authorize/user";
	}
		
	public static String signEventList() {
		return BASE_URL + "/sign/event/list";
	}
	
	public static String signEventDelete() {
		return BASE_URL + "/sign/event/delete";
	}
	
	public static String signRecordMyList() {
		return BASE_URL + "/sign/record/mylist";
	}
	
	public static String signAuthorizeMyList() {
		return BASE_URL + "/sign/authorize/mylist";
	}

	public static String signAuthorizeCreate() {
		return BASE_URL + "/sign/authorize/create";
	}
	
	public static String signEventDetail() {
		return BASE_URL + "/sign/event/detail";
	}
	
	/**
	 * Returns a /discovery path rather than a /universe one, even though it sits among the
	 * /universe methods.
	 */
	public static String getUniverseList() {
		return BASE_URL + "/discovery/meditation/type";
	}
	
	public static String getUniverseInfo() {
		return BASE_URL + "/universe/getUniverseInfo";
	}
	
	public static String getUniverseCommentList() {
		return BASE_URL + "/universe/getUniverseCommentList";
	}
	
	public static String pubEvaluation() {
		return BASE_URL + "/universe/pubEvaluation";
	}
	
	public static String universePraise() {
		return BASE_URL + "/universe/praise";
	}
	
	public static String universeCancelPraise() {
		return BASE_URL + "/universe/cancelPraise";
	}
	
	public static String discoveryColumnList() {
		return BASE_URL + "/discovery/getColumnList";
	}
	
	public static String discoveryColumnItemList() {
		return BASE_URL + "/discovery/getColumnItemList";
	}
	
	/**
	 * The /medit/article methods pair yes and no paths for collection and like. Each pair differs
	 * only in its last segment, for example /medit/article/like/yes against
	 * /medit/article/like/no.
	 */
	public static String meditArticleList() {
		return BASE_URL + "/medit/article/list";
	}
	
	public static String meditArticleDetailExtend() {
		return BASE_URL + "/medit/article/detail/extend";
	}
	
	public static String meditArticleDetailUpdate() {
		return BASE_URL + "/medit/article/detail/update";
	}
	
	/**
	 * Points at /medit/article/detail/submit, which shares the detail prefix with the extend and
	 * update endpoints just above it.
	 */
	public static String meditArticleCreate() {
		return BASE_URL + "/medit/article/detail/submit";
	}

	public static String meditArticleDelete() {
		return BASE_URL + "/medit/article/delete";
	}
	
	public static String meditArticleSectionDelete() {
		return BASE_URL + "/medit/article/section/delete";
	}
	
	public static String meditArticleCollectionYes() {
		return BASE_URL + "/medit/article/collection/yes";
	}
	
	public static String meditArticleCollectionNo() {
		return BASE_URL + "/medit/article/collection/no";
	}
	
	public static String meditArticleCommentCreate() {
		return BASE_URL + "/medit/article/comment/create";
	}
	
	public static String meditArticleCommentList() {
		return BASE_URL + "/medit/article/comment/list";
	}
	
	public static String meditArticleLikeYes() {
		return BASE_URL + "/medit/article/like/yes";
	}
	
	public static String meditArticleLikeNo() {
		return BASE_URL + "/medit/article/like/no";
	}
	
	public static String meditArticleMyCollectionList() {
		return BASE_URL + "/medit/article/my/collection/list";
	}
	
	public static String meditArticleIsVisible() {
		return BASE_URL + "/medit/article/isVisible";
	}
	
	public static String meditArticleCommentDelete() {
		return BASE_URL + "/medit/article/comment/delete";
	}
	public static String userBindMobileByThirdParty () {
		return BASE_URL + "/user/bindMobileByThirdParty";
	}
	
	/**
	 * The /giving group covers the box, list, exchange and donation routes. The space before the
	 * parentheses here and in later methods is formatting only.
	 */
	public static String givingMyBox () {
		return BASE_URL + "/giving/myBox";
	}
	public static String givingList () {
		return BASE_URL + "/giving/list";
	}
	public static String givingExchange () {
		return BASE_URL + "/giving/exchange";
	}
	
	public static String givingDonation () {
		return BASE_URL + "/giving/donation";
	}
	
	/**
	 * The three apply routes differ only in their last segment under /enter, so changing one
	 * literal leaves the other two untouched.
	 */
	public static String enterMasterApply() {
		return BASE_URL + "/enter/masterApply";
	}
	
	public static String enterTempleApply () {
		return BASE_URL + "/enter/templeApply";
	}
	
	public static String enterOfficeApply () {
		return BASE_URL + "/enter/officeApply";
	}
	
	public static String cmsPointDesc () {
		return BASE_URL + "/cms/pointDesc";
	}
	
	public static String masterDetailExtend () {
		return BASE_URL + "/master/detail/extend";
	}
	
	public static String masterDetailBlog () {
		return BASE_URL + "/master/detail/blog";
	}
	
	public static String masterPrayIndex () {
		return BASE_URL + "/master/pray/index";
	}
	
	public static String masterDetailNotice () {
		return BASE_URL + "/master/detail/notice";
	}
	
	public static String masterDetailReport () {
		return BASE_URL + "/master/detail/report";
	}
	
	public static String masterQuestionList () {
		return BASE_URL + "/master/question/list";
	}
	
	public static String masterQuestionSave () {
		return BASE_URL + "/master/question/save";
	}
	
	public static String masterQuestionReply () {
		return BASE_URL + "/master/question/reply";
	}
	
	/**
	 * Lists levels under /user. The level and growth descriptions below live under /cms instead.
	 */
	public static String userGetLevelList () {
		return BASE_URL + "/user/getLevelList";
	}
	
	public static String cmsLevelDesc () {
		return BASE_URL + "/cms/levelDesc";
	}
	
	public static String cmsGrowUpDesc () {
		return BASE_URL + "/cms/growUpDesc";
	}
	
	public static String discoveryOnedooIndex () {
		return BASE_URL + "/discovery/onedoo/index";
	}
	
	public static String relationshipIndex () {
		return BASE_URL + "/relationship/index";
	}
	
	public static String relationshipFocusIndex () {
		return BASE_URL + "/relationship/focusIndex";
	}
	
	public static String relationshipGetCityList () {
		return BASE_URL + "/relationship/getCityList";
	}
	
	public static String activityMyActivityList () {
		return BASE_URL + "/activity/myActivityList";
	}
	
	public static String masterBlogDynamic () {
		return BASE_URL + "/master/blog/dynamic";
	}
	
	public static String universeNewsList () {
		return BASE_URL + "/universe/news/list";
	}
	
	public static String activityGetEnrollList () {
		return BASE_URL + "/activity/getEnrollList";
	}
	
	public static String activityTrendList () {
		return BASE_URL + "/activity/trend/list";
	}
	
	public static String discoverySearchActivityIndex () {
		return BASE_URL + "/discovery/search/activity/index";
	}
	
	/**
	 * Listing and deleting messages are separate paths under /message, and neither embeds an id,
	 * so the message affected is not part of the address.
	 */
	public static String messageGetMsgList () {
		return BASE_URL + "/message/getMsgList";
	}
	
	public static String messageDeleteMsg () {
		return BASE_URL + "/message/deleteMsg";
	}
	public static String universeCollect () {
		return BASE_URL + "/universe/collect";
	}
	public static String universeCancelCollect () {
		return BASE_URL + "/universe/cancelCollect";
	}
	public static String userMyCollectList () {
		return BASE_URL + "/user/myCollectList";
	}
	public static String userUpdateDescription () {
		return BASE_URL + "/user/update/description";
	}
	
	public static String masterFindPersonList(){
		return BASE_URL +"/master/find/person/list";
	}
}
