// Stand-in for Umeng social (com.umeng.socialize.media) SinaShareContent: the content of a share to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
