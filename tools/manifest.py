#!/usr/bin/env python3
"""Writes src/main/AndroidManifest.xml: every Activity subclass in the build, the push service and the SMS receiver."""
import os, re, sys
sys.path.insert(0, os.path.dirname(__file__))
from build_files import build_files

acts = []
for path in build_files():
    s = open(path, encoding='utf-8', errors='replace').read()
    m = re.search(r'public\s+class\s+(\w+)\s+extends\s+(\w*Activity)\b', s)
    if m:
        pkg = re.search(r'^package\s+([\w.]+);', s, re.M).group(1)
        acts.append(pkg + '.' + m.group(1))
rows = []
for a in sorted(acts):
    if a.endswith('.GuideActivity'):
        rows.append('        <activity android:name="%s" android:exported="true">\n            <intent-filter>\n'
                    '                <action android:name="android.intent.action.MAIN"/>\n'
                    '                <category android:name="android.intent.category.LAUNCHER"/>\n'
                    '            </intent-filter>\n        </activity>' % a)
    else:
        rows.append('        <activity android:name="%s"/>' % a)
open('src/main/AndroidManifest.xml', 'w').write('''<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.op.one"
    android:versionCode="1" android:versionName="1.0">
    <uses-sdk android:minSdkVersion="19" android:targetSdkVersion="34"/>
    <uses-permission android:name="android.permission.INTERNET"/>
    <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
    <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
    <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"/>
    <uses-permission android:name="android.permission.CAMERA"/>
    <uses-permission android:name="android.permission.RECORD_AUDIO"/>
    <uses-permission android:name="android.permission.RECEIVE_SMS"/>
    <uses-permission android:name="android.permission.READ_SMS"/>
    <application android:name="com.op.one.FApplication" android:label="One" android:icon="@drawable/ic_launcher"
        android:theme="@style/AppTheme" android:allowBackup="false">
%s
        <service android:name="com.op.one.service.PushService"/>
        <receiver android:name="com.op.one.service.SMSBroadcastReceiver" android:exported="true">
            <intent-filter android:priority="1000">
                <action android:name="android.provider.Telephony.SMS_RECEIVED"/>
            </intent-filter>
        </receiver>
    </application>
</manifest>
''' % '\n'.join(rows))
