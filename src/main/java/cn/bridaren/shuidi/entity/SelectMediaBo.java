/*
 * Public holder pairing a header string with a media resource list.
 */
package cn.bridaren.shuidi.entity;

import cn.bridaren.shuidi.entity.other.MediaResource;

import java.util.ArrayList;

public class SelectMediaBo {

    public ArrayList<MediaResource> mediaResourceList;
    public String mHeader;

}
