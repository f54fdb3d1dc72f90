// Stand-in for the device's uiautomator: matches views of the stand-in screen by their attributes.
package com.android.uiautomator.core;

public class UiSelector {
    private String className, text, textContains, description, descriptionContains, resourceId;
    private Boolean scrollable;
    private int index = -1, instance = 0;

    private UiSelector copy() {
        UiSelector s = new UiSelector();
        s.className = className; s.text = text; s.textContains = textContains;
        s.description = description; s.descriptionContains = descriptionContains;
        s.resourceId = resourceId; s.scrollable = scrollable; s.index = index; s.instance = instance;
        return s;
    }

    public UiSelector className(String v) { UiSelector s = copy(); s.className = v; return s; }
    public UiSelector text(String v) { UiSelector s = copy(); s.text = v; return s; }
    public UiSelector textContains(String v) { UiSelector s = copy(); s.textContains = v; return s; }
    public UiSelector description(String v) { UiSelector s = copy(); s.description = v; return s; }
    public UiSelector descriptionContains(String v) { UiSelector s = copy(); s.descriptionContains = v; return s; }
    public UiSelector resourceId(String v) { UiSelector s = copy(); s.resourceId = v; return s; }
    public UiSelector scrollable(boolean v) { UiSelector s = copy(); s.scrollable = v; return s; }
    public UiSelector index(int v) { UiSelector s = copy(); s.index = v; return s; }
    public UiSelector instance(int v) { UiSelector s = copy(); s.instance = v; return s; }

    /**
     * Index here is the view's place in the whole screen list; uiautomator compares it with the
     * view's place among its parent's children.
     */
    boolean matches(UiDevice.View v, int position) {
        return (className == null || className.equals(v.className))
                && (text == null || text.equals(v.text))
                && (textContains == null || v.text.contains(textContains))
                && (description == null || description.equals(v.description))
                && (descriptionContains == null || v.description.contains(descriptionContains))
                && (resourceId == null || resourceId.equals(v.resourceId))
                && (scrollable == null || scrollable == v.scrollable)
                && (index < 0 || index == position);
    }

    /** The instance-th view that matches, or null. */
    UiDevice.View find() {
        int found = 0, position = 0;
        for (UiDevice.View v : UiDevice.getInstance().screen) {
            if (matches(v, position++) && found++ == instance) {
                return v;
            }
        }
        return null;
    }
}
