// Stand-in for Umeng social (com.umeng.socialize.media) QQShareContent: the content of a share to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
