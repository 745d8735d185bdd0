/*
 * Describes one node in a template's element tree: geometry, colour, font, alpha, scale, an
 * optional resource id, child items and attached animations. setFiles and getFiles walk the tree
 * depth first and append each non-zero rcId to the caller's list, parent before children. The two
 * animation sets, before and current, are filled and emptied only through the add and clear
 * methods. currentAlpha is a public mutable field kept alongside the stored alpha.
 */
package cn.bridaren.shuidi.entity.template;

import java.util.HashSet;
import java.util.List;

public class Element {
    private int color;
    private int size;
    private String font;
    private RotateZ rotateZ;
    private float w;
    private float h;
    private float x;
    private float y;
    private float z;
    private String type;
    private float alpha;
    private float scale;
    /**
     * A value of 0 means the element has no resource, and the file walks skip it.
     */
    private long rcId;
    private float whRatio;//w/h的比值
    private List<Element> items;
    private List<Anima> anis;
    /**
     * The same Anima instance added twice is kept once in each set.
     */
    private HashSet<Anima> beforeAnimas = new HashSet<>();
    private HashSet<Anima> currentAnimas = new HashSet<>();

    public float currentAlpha;

    /**
     * Recurses into each non-null child. For example, a root with rcId 5 and children with rcId 0
     * and 7 appends 5 and then 7. Duplicate ids are appended again, and getItems must be non-null
     * on every element visited, because the for loop throws on a null list.
     */
    public void setFiles(List<Long> files) {
        if (getRcId() != 0) {
            files.add(getRcId());
        }
        for (Element e : getItems()) {
            if (e != null) {
                e.setFiles(files);
            }
        }
    }

    /**
     * Performs exactly the same walk as setFiles and adds to the same kind of list. The two can be
     * used interchangeably.
     */
    public void getFiles(List<Long> keys) {
        if (getRcId() != 0) {
            keys.add(getRcId());
        }
        for (Element e : getItems()) {
            if (e != null) {
                e.getFiles(keys);
            }
        }
    }

    public void clearBeforeAnimas() {
        beforeAnimas.clear();
    }

    public void clearCurrentAnimas() {
        currentAnimas.clear();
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

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * The stored string is converted to KType on every call.
     */
    public TemplateEnum.KType getType() {
        return TemplateEnum.KType.getInstanceByString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public List<Element> getItems() {
        return items;
    }

    public void setItems(List<Element> items) {
        this.items = items;
    }

    public List<Anima> getAnis() {
        return anis;
    }

    public void setAnis(List<Anima> anis) {
        this.anis = anis;
    }

    public RotateZ getRotateZ() {
        return rotateZ;
    }

    public void setRotateZ(RotateZ rotateZ) {
        this.rotateZ = rotateZ;
    }

    public float getWhRatio() {
        return whRatio;
    }

    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }
}
