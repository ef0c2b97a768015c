// Stand-in for the Hikvision network SDK's preview request (com.hikvision.netsdk.NET_DVR_PREVIEWINFO):
// the channel to show and the surface to show it on.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public SurfaceHolder hHwnd;
}
