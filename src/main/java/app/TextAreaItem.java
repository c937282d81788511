/*
 * List row that wraps a MenuList box. It sizes itself from the box's content height plus padding
 * above and below, keeps the box inside its left and right margins, centers the box vertically on
 * each paint, and forwards pointer presses and releases to the box. Callers lay out again after
 * adding items, because the height is read only at layoutText time.
 */
package app;

import javax.microedition.lcdui.Graphics;

public final class TextAreaItem extends ListItem {
    public MenuList textArea;
    public int topMargin;
    public int bottomMargin;
    /** 垂直内边距。 */
    public int padding;


    public TextAreaItem() {
        this.topMargin = 9;
        this.bottomMargin = 4;
        this.padding = 3;
    }


    /** 绑定文本/列表框并根据其内容计算自身高度与偏移。 */
    public final void layoutText(MenuList list) {
        this.textArea = list;
        // For example, a content height of 40 with the default padding of 3 gives a row height of
        // 46.
        this.height = (this.textArea != null ? this.textArea.contentHeight : 0) + this.padding + this.padding;
        int off = this.topMargin;
        list.setHeight(this.height);
        // topMargin is used as the box's x offset and bottomMargin is subtracted on the right. For
        // example, with a width of 240 the box is 227 wide, starting at x 9.
        list.setBounds(off, this.y + (this.height - list.height >> 1), this.width - off - this.bottomMargin, this.height);
    }


    /** 将内部列表框垂直居中后绘制。 */
    public final void paint(Graphics g) {
        super.paint(g);
        // The box position is recomputed from the current y on every paint, so the box follows the
        // row when the list moves it.
        this.textArea.originY = this.y + (this.height - this.textArea.height >> 1);
        this.textArea.paintAt(g);
    }

    /** 将按下转发到内部列表框。 */
    public final void handlePress() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (this.textArea != null) {
            this.textArea.handlePress();
        }
    }

    /** 将松开转发到内部列表框。 */
    public final void handleRelease() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (this.textArea != null) {
            this.textArea.handleRelease();
        }
    }
}
