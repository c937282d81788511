/*
 * A list whose rows can hold their own small menus: the forms of ImageItems and the text areas of
 * TextAreaItems. On each key update, the selected row's inner menu is switched off while the outer
 * list moves, then switched on in the newly selected row, where actions 2 and 5 step its
 * selection. Rows without inner menus move the outer selection by one on actions 6 and 1. Painting
 * draws a separator under each row but the last when highlightSelected is set.
 */
package app;

import javax.microedition.lcdui.Graphics;

import ui.KeyState;

public class ItemList extends ItemList2 {
    public final void update() {
        ListItem selected;
        // The inner menu is disabled so the outer update moves between rows, and it is given a
        // first selection so it is not left at -1.
        if((selected = this.getSelectedItem()) instanceof ImageItem) {
            ImageItem imageItem;
            if((imageItem = (ImageItem)this.getSelectedItem()) != null) {
                imageItem.form.selectable = false;
                if(imageItem.form.selectedIndex < 0) {
                    imageItem.form.selectFirst();
                }
            }

            super.update();
            // The selected row is read again because the outer update may have moved to a
            // different row.
            if((selected = this.getSelectedItem()) instanceof ImageItem && (imageItem = (ImageItem)selected) != null) {
                imageItem.form.selectable = true;
                // The inner index is changed by one and then passed through clampSelection.
                if(KeyState.keyAction == 2) {
                    --imageItem.form.selectedIndex;
                    imageItem.form.clampSelection();
                } else if(KeyState.keyAction == 5) {
                    ++imageItem.form.selectedIndex;
                    imageItem.form.clampSelection();
                }
            }
        } else if(selected instanceof TextAreaItem) {
            TextAreaItem textItem;
            if((textItem = (TextAreaItem)this.getSelectedItem()) != null) {
                textItem.textArea.selectable = false;
                if(textItem.textArea.selectedIndex < 0) {
                    textItem.textArea.selectFirst();
                }
            }

            super.update();
            if((selected = this.getSelectedItem()) instanceof TextAreaItem && (textItem = (TextAreaItem)selected) != null) {
                textItem.textArea.selectable = true;
                if(KeyState.keyAction == 2) {
                    --textItem.textArea.selectedIndex;
                    textItem.textArea.clampSelection();
                } else if(KeyState.keyAction == 5) {
                    ++textItem.textArea.selectedIndex;
                    textItem.textArea.clampSelection();
                }
            }
        } else if(KeyState.keyAction == 6) {
            this.selectIndex(this.selectedIndex + 1);
        } else if(KeyState.keyAction == 1) {
            this.selectIndex(this.selectedIndex - 1);
        }

    }

    /**
     * The selected row's inner menu is reset to -1 before the outer press or release runs.
     */
    public final void handlePress() {
        this.clearSelection();
        super.handlePress();
    }

    public final void handleRelease() {
        this.clearSelection();
        super.handleRelease();
    }

    private void clearSelection() {
        ListItem selected;
        if((selected = this.getSelectedItem()) == null) {
            return;
        }

        if(selected instanceof TextAreaItem) {
            ((TextAreaItem)selected).textArea.selectIndex(-1);
        } else if(selected instanceof ImageItem) {
            ((ImageItem)selected).form.selectIndex(-1);
        }
    }

    public final void paintItem(ListItem item, Graphics g) {
        g.setFont(this.font);
        if(this.highlightSelected) {
            if(this.selectedItem == item) {
                item.paintFocused(g);
            } else {
                item.paintContent(g);
            }

            // The row's position is found by a linear scan; isLast stays false when the list is
            // empty or the item is not found.
            boolean isLast = false;
            int count = this.items.size();
            if(count != 0) {
                int index = -1;

                for(int i = 0; i < this.items.size(); ++i) {
                    if(item == this.items.elementAt(i)) {
                        index = i;
                        break;
                    }
                }

                if(index == count - 1) {
                    isLast = true;
                }
            }

            // separator line under every item but the last
            if(!isLast) {
                int color = g.getColor();
                g.setColor(12703200);
                // The line runs from paddingLeft to the full width along the row's bottom edge.
                g.drawLine(this.paddingLeft, item.y + item.height, this.width, item.y + item.height);
                g.setColor(color);
            }
        } else if(this.selectedItem == item) {
            item.paintHighlighted(g);
        } else {
            item.paintNormal(g);
        }

    }
}
