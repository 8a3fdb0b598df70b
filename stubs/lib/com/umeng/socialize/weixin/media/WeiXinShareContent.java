// Stand-in for Umeng social (com.umeng.socialize.weixin.media) WeiXinShareContent: the content of a share to a WeChat chat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
