/*
 * Maps the strings a template json uses to enum values. KType and KAnimType pick the constant at
 * the index where the string appears in their array, so each array's order must match its enum's
 * declaration order. KInterpolator and InAnimationType fall back to a default instead of returning
 * null.
 */
package cn.bridaren.shuidi.entity.template;

import android.util.Log;

/**
 * 作品集模板中的枚举：元素类型、动画类型、插值器、场景入场方式 (按模板 json 中的字符串取值)
 */
public class TemplateEnum {

    public static final String[] elementTypes = new String[]{"img", "rc", "txt", "view"};
    public static final String[] aniTypes = new String[]{"translate", "scale", "alpha", "rotateZ", "rotateY", "rotateX"};
    public static final String[] interpolators = {"linear", "accelerte", "decelerate", "accelerateDecelerate"};
    public static final String[] inAnis = {"leftIn", "rightIn", "topIn", "bottomIn", "none"};

    public enum KType {
        img, rc, txt, view;

        /**
         * 未知的类型返回 null
         */
        public static KType getInstanceByString(String temp) {
            // equals is called on the array entry, so a null temp matches nothing and ends in the
            // null return.
            for (int i = 0; i < elementTypes.length; i++) {
                if (elementTypes[i].equals(temp)) {
                    return values()[i];
                }
            }
            Log.e("TEST", "元素类型出错!");
            return null;
        }
    }

    public enum KAnimType {
        kTranslate, kScale, kAlpha, kRotateZ, kRotateY, kRotateX;

        /**
         * 未知的类型返回 null
         */
        public static KAnimType getInstanceByString(String temp) {
            // For example, "scale" sits at index 1 of aniTypes and maps to values()[1], which is
            // kScale.
            for (int i = 0; i < aniTypes.length; i++) {
                if (aniTypes[i].equals(temp)) {
                    return values()[i];
                }
            }
            return null;
        }
    }

    public enum KInterpolator {
        kLinear, kAccelerte, kDecelerate, kAccelerateDecelerate;

        /**
         * 未知的插值器按线性处理
         */
        public static KInterpolator getInstanceByString(String temp) {
            // Starts at index 1, since "linear" and any unknown string both end in the kLinear
            // return.
            for (int i = 1; i < interpolators.length; i++) {
                if (interpolators[i].equals(temp)) {
                    return values()[i];
                }
            }
            return kLinear;
        }
    }

    public enum InAnimationType {
        leftIn, rightIn, topIn, bottomIn, fadeIn, none;

        /**
         * 不在 inAnis 中的字符串 (包括空串) 为淡入
         */
        public static InAnimationType fromType(String type) {
            // A null type fails every equals check and also gives fadeIn; fadeIn has no string of
            // its own.
            return inAnis[0].equals(type) ? leftIn : inAnis[1].equals(type) ? rightIn
                    : inAnis[2].equals(type) ? topIn
                    : inAnis[3].equals(type) ? bottomIn
                    : inAnis[4].equals(type) ? none
                    : fadeIn;
        }
    }
}
