/*
 * Holds one node of a scene's element tree: its parsed CommonProperty, its ordered animation list
 * and its children. The before and current sets are filled and cleared by callers and returned
 * live rather than copied. The theCurrent fields carry the running alpha and scale that parsing
 * uses to make each animation relative to the previous ones.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure;

import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.Anima;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.CommonProperty;

import java.util.ArrayList;
import java.util.HashSet;

public class Element {

    public CommonProperty commonProperty;
    public float currentAlpha;
    private ArrayList<Anima> animaList;//动画列表
    private HashSet<Anima> beforeAnimas;
    private HashSet<Anima> currentAnimas;
    private ArrayList<Element> children = null;

    /**
     * Field initializers run before this body, so theCurrentAlpha starts at cp.alpha rather than
     * 1, while both scales stay 1.
     */
    public Element(CommonProperty cp) {
        this.commonProperty = cp;
        this.theCurrentAlpha = cp.alpha;
        this.currentAlpha = cp.alpha;
        animaList = new ArrayList<Anima>();
        beforeAnimas = new HashSet<Anima>();
        currentAnimas = new HashSet<Anima>();
        children = new ArrayList<Element>();
    }

    public void addAnimation(Anima a) {
        animaList.add(a);
    }

    public ArrayList<Anima> getAnimaList() {
        return animaList;
    }

    public void addBeforeAnima(Anima a) {
        beforeAnimas.add(a);
    }

    public void addCurrentAnima(Anima a) {
        currentAnimas.add(a);
    }

    public HashSet<Anima> getBeforeAnimas() {
        return beforeAnimas;
    }

    public HashSet<Anima> getCurrentAnimas() {
        return currentAnimas;
    }

    public void clearBeforeAnimas() {
        beforeAnimas.clear();
    }

    public void clearCurrentAnimas() {
        currentAnimas.clear();
    }

    public void addChild(Element e) {
        children.add(e);
    }

    public ArrayList<Element> getChildren() {
        return children;
    }

    public float theCurrentScaleX = 1f;
    public float theCurrentScaleY = 1f;
    public float theCurrentAlpha = 1f;

    /**
     * Treats the last child as the text element; with no children this throws
     * IndexOutOfBoundsException.
     */
    public Element getTextElement() {
        Element textElement = children.get(children.size() - 1);
        return textElement;
    }

}
