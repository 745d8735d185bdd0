/*
 * Holds the views for one tree node: a RelativeLayout, an SDImageView, a TextView, an ImageView, a
 * boolean and a tag.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.SDImageView;

class ViewFamilyTreeNode {
    RelativeLayout relaNode;
    SDImageView ivAvatar;
    TextView tvName;
    ImageView ivFlag;
    boolean bInvite;
    String tag;
}
