/*
 * Keeps a vertical list of ListItem rows, lays new items out as rows or on the current last row,
 * paints them under a clip with a proportional scrollbar, and turns key actions and pointer input
 * into a selected index and a scroll offset. All positions are content coordinates: each item's y
 * is its distance from the top of the content, contentHeight is the running total, and painting
 * and hit testing subtract or add scrollY. items and entries are one shared Vector, so layout,
 * selection and painting all index the same rows. Selection flows from moveCursor, selectIndex or
 * selectAtPointer through clampSelection and ensureSelectionVisible; paintList then records
 * selectedItem, which paintItem and the key handling read afterwards.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ui.KeyState;

/**
 * Scrollable list of ListItem rows with selection, key navigation,
 * pointer hit testing and a scrollbar drawn when the content overflows.
 */
public class ItemList2 extends BaseComponent {

    public byte anchorMode = 0;
    public boolean highlightSelected = true;
    public boolean selectable = true;
    /**
     * When set, a negative index in clampSelection turns selection off (selectable becomes false)
     * instead of wrapping, which also stops update from handling keys.
     */
    public boolean locked = false;
    /**
     * Moving past the last row returns to row 0 when set; otherwise the index stays on the last
     * row.
     */
    public boolean wrapForward = true;
    /**
     * Moving above row 0 jumps to the last row when set; otherwise the index stays at 0.
     */
    public boolean wrapBackward = true;
    public boolean handlesKeys = true;
    public boolean clipping = true;
    public Font font;
    private static Font defaultFont;
    /**
     * -1 means no selection; indexes into entries, which is the same Vector as items.
     */
    public short selectedIndex = -1;
    public int originX;
    public int originY;
    /**
     * Pixels of content scrolled off the top; it is subtracted when painting and added back when
     * hit testing.
     */
    public int scrollY = 0;
    /**
     * Scroll offset captured when a press starts, so a drag scrolls relative to it rather than
     * accumulating.
     */
    private int savedScrollY;
    public int innerWidth;
    /**
     * Sum of row heights plus itemGap between rows; items placed on an existing row do not add to
     * it.
     */
    public int contentHeight;
    public int width;
    public int innerHeight;
    public int height;
    public byte itemGap = 0;
    public Vector items;
    public Vector entries;
    private boolean drawSelection = true;
    /**
     * Recomputed on every paint; when true the list is drawn at innerWidth and the scrollbar is
     * shown.
     */
    public boolean overflow;
    public byte paddingLeft = 0;
    public byte paddingRight = 0;
    public byte paddingTop = 0;
    public byte paddingBottom = 0;
    private int backgroundColor = 0x59A9DE;
    /**
     * Set by paintList from selectedIndex on each paint and cleared when no selection is shown, so
     * it reflects the last painted state.
     */
    public ListItem selectedItem = null;

    static {
        defaultFont = Fonts.FONT_SMALL;
    }

    public ItemList2() {
        init();
        this.font = defaultFont;
        // Both names refer to one Vector, so adding to items also changes what entries.size()
        // reports for selection.
        this.entries = this.items = new Vector();
    }

    /**
     * Width and height come from the list's font, even when a caller later assigns the item
     * another font.
     */
    private ListItem createItem(String text) {
        ListItem item = new ListItem();
        item.text = text;
        item.width = this.font.stringWidth(text);
        item.height = this.font.getHeight();
        return item;
    }

    /**
     * Brings selectedIndex back into range according to locked and the wrap flags. Example with 4
     * rows: -1 with wrapBackward gives 3, -1 without it gives 0, 4 with wrapForward gives 0, 4
     * without it gives 3. An empty list keeps -1; a value below -1 falls through to size-1.
     */
    public final void clampSelection() {
        if (this.entries.size() == 0 && this.selectedIndex >= -1) {
            return;
        }
        if (this.selectedIndex < 0) {
            if (this.locked) {
                this.selectable = false;
                this.selectedIndex = -1;
                return;
            }
            if (!this.wrapBackward) {
                this.selectedIndex = 0;
                return;
            }
        } else {
            if (this.selectedIndex <= this.entries.size() - 1) {
                return;
            }
            if (this.wrapForward) {
                this.selectedIndex = 0;
                return;
            }
        }
        this.selectedIndex = (short)(this.entries.size() - 1);
    }

    public final void setBounds(int pos0, int pos1, int pos2, int pos3) {
        this.originX = pos0;
        this.originY = pos1;
        this.setWidth(pos2);
        this.setHeight(pos3);
    }

    /** Sets the width; the inner width leaves 5 pixels for the scrollbar. */
    public final void setWidth(int width) {
        this.width = width;
        this.innerWidth = width - 5 - this.paddingLeft - this.paddingRight;
    }

    public final void setHeight(int height) {
        this.height = height;
        // The inner height excludes top and bottom padding; it is the visible viewport height used
        // for overflow, scrolling and hit tests.
        this.innerHeight = height - this.paddingTop - this.paddingBottom;
    }

    /**
     * Paints the selection background first so the rows are drawn over it, then every row that
     * intersects the window from scrollY to scrollY + height.
     */
    private void paintList(Graphics graphics, int pos0, int pos1, int width, int height, boolean showSelection) {
        if (this.items.size() == 0) {
            return;
        }
        if (this.clipping) {
            RenderUtil.saveClip(graphics);
            graphics.setClip(pos0, pos1, width, height);
        }
        // After this translation rows are drawn at their content y; the matching negative
        // translation at the end must stay paired with it or later drawing is shifted.
        graphics.translate(pos0, pos1 - this.scrollY);
        // The background is only drawn if the selected row overlaps the visible window; otherwise
        // selectedItem is still recorded for paintItem.
        if (this.selectable && this.selectedIndex != -1 && showSelection && this.entries.size() > 0) {
            this.selectedItem = (ListItem) this.entries.elementAt(this.selectedIndex);

            ListItem current;
            if (RenderUtil.overlaps(this.scrollY, height, (current = this.selectedItem).y, this.selectedItem.height)) {
                ListItem selected = current;
                Graphics g = graphics;
                ItemList2 list = this;
                if (this.highlightSelected) {
                    g.setColor(0xEBEBEB);
                    if (list.overflow) {
                        // With a scrollbar the band stops short of it; without one it spans the
                        // full width.
                        g.fillRect(list.paddingLeft, selected.y, list.innerWidth - list.paddingLeft - 1, selected.height);
                    } else {
                        g.fillRect(list.paddingLeft, selected.y, list.width, selected.height);
                    }
                } else {
                    selected.paintHighlight(g, list.backgroundColor);
                }
            }
        } else {
            this.selectedItem = null;
        }
        // Rows outside the visible window are skipped, so paint cost follows the viewport rather
        // than the list length.
        int index = 0;
        while (index < this.items.size()) {
            ListItem item;
            if (RenderUtil.overlaps(this.scrollY, height, (item = (ListItem) this.items.elementAt(index)).y, item.height)) {
                this.paintItem(item, graphics);
            }
            index++;
        }
        graphics.translate(-pos0, -pos1 + this.scrollY);
        if (this.clipping) {
            RenderUtil.restoreClip(graphics);
        }
    }

    /**
     * Paints the list within the padded area and, only when content is taller than innerHeight, a
     * 5-pixel scrollbar at the right edge.
     */
    public final void paint(Graphics graphics) {
        int viewHeight = this.contentHeight;
        // Without overflow the view height is the content height, so a short list is not padded
        // out to innerHeight.
        this.overflow = this.contentHeight > this.innerHeight;
        int listX = this.originX + this.paddingLeft;
        int barX = this.originX + this.width - 5;
        if (this.overflow) {
            viewHeight = this.innerHeight;
        }
        if (this.overflow) {
            this.paintList(graphics, listX, this.originY + this.paddingTop, this.innerWidth, viewHeight, this.drawSelection);
        } else {
            this.paintList(graphics, listX, this.originY + this.paddingTop, this.width, viewHeight, this.drawSelection);
        }
        if (this.overflow) {
            if (this.clipping) {
                RenderUtil.saveClip(graphics);
            }
            int barY = this.originY + this.paddingTop;
            int barHeight = this.innerHeight;
            int offset = this.scrollY;
            int total = this.contentHeight;
            int visible = this.innerHeight;
            // The offset is clamped so the thumb cannot run past the bar end. Example: innerHeight
            // 100, contentHeight 400, scrollY 150 gives a thumb 100*100/400 = 25 high starting
            // 150*100/400 = 37 pixels down.
            if (total != 0 && total >= visible) {
                if (offset + visible > total) {
                    offset = total - visible;
                }
                if (this.clipping) {
                    graphics.setClip(barX, barY, 5, barHeight);
                }
                graphics.setColor(13816530);
                graphics.fillRect(barX, barY, 5, barHeight);
                // thumb length and position scaled to the visible part of the content
                int thumbHeight = barHeight * visible / total;
                int thumbY = offset * barHeight / total;
                graphics.setColor(7105644);
                graphics.fillRect(barX, barY + thumbY, 5, thumbHeight);
            }
            if (this.clipping) {
                RenderUtil.restoreClip(graphics);
            }
        }
    }

    /**
     * Chooses one of four item painters, by highlightSelected and by whether the item is the
     * selectedItem recorded in the last paintList.
     */
    public void paintItem(ListItem item, Graphics graphics) {
        graphics.setFont(this.font);
        if (this.highlightSelected) {
            if (this.selectedItem == item) {
                item.paintHighlighted(graphics);
            } else {
                item.paintNormal(graphics);
            }
        } else if (this.selectedItem == item) {
            item.paintFocused(graphics);
        } else {
            item.paintUnfocused(graphics);
        }
    }

    /** Adds the item as a new row below the existing content. */
    public final void appendItem(ListItem item) {
        // The gap goes only between rows. Example with itemGap 2 and rows 12 high: the first row
        // gets y 0 and contentHeight 12, the second gets y 14 and contentHeight 26.
        if (this.items.size() > 0) {
            this.contentHeight += this.itemGap;
        }
        item.y = this.contentHeight;
        this.items.addElement(item);
        this.contentHeight += item.height;
        item.owner = this;
    }

    /** Inserts a new row at the top, shifting all existing rows down. */
    public final ListItem prependItem(String text, int val) {
        // Every existing row moves down by the new height plus itemGap (no gap when the list was
        // empty), and contentHeight grows by the same amount. The new item's y is not assigned
        // here, and selectedIndex is not shifted.
        ListItem item = createItem(text);
        item.color = 0;
        ItemList2 list = this;
        ListItem added = item;
        int shift = item.height;
        if (this.items.size() > 0) {
            shift += this.itemGap;
        }
        for (int index = 0; index < list.items.size(); index++) {
            ListItem existing = (ListItem) list.items.elementAt(index);
            existing.y += shift;
        }
        list.items.insertElementAt(added, 0);
        list.contentHeight += shift;
        added.owner = list;
        return item;
    }

    public final void centerItem(ListItem item) {
        // The shift applies to the whole difference. Example: innerWidth 91 and width 40 give x
        // 25.
        item.x = this.innerWidth - item.width >> 1;
    }

    /**
     * Adds the item without touching contentHeight or its coordinates; callers that use it set x
     * and y to a spot on an existing row.
     */
    public final void attachItem(ListItem item) {
        this.items.addElement(item);
        item.owner = this;
    }

    /**
     * Measured with the list font and placed as a new row at the bottom.
     */
    public final ListItem addLine(String text) {
        ListItem item = this.createItem(text);
        this.appendItem(item);
        return item;
    }

    public final ListItem addStyledItem(String text, int val) {
        ListItem item = this.addLine(text);
        item.color = val;
        return item;
    }

    /**
     * The font is assigned after measuring, so layout uses the list font's size.
     */
    public final ListItem addFontItem(String cur, int num, Font font) {
        ListItem item = this.addLine(cur);
        item.color = 0;
        item.font = font;
        return item;
    }

    /** Places the item on the last row if it fits, otherwise starts a new row. */
    public final ListItem addInlineItem(String cur, int color, Font font) {
        ItemList2 list = this;
        ListItem item = this.createItem(cur);
        item.color = color;
        item.font = font;
        if (list.items.size() > 0) {
            ListItem last;
            // Fits when the new item ends at or before innerWidth after the last item.
            if ((last = (ListItem) list.items.lastElement()).x + last.width + item.width <= list.innerWidth) {
                list.placeInline(item);
                return item;
            }
        }
        list.appendItem(item);
        return item;
    }

    /** Fills the last row with the start of the text and puts the rest on a new row. */
    public final ListItem addWrappedItem(String text, int val) {
        ItemList2 list = this;
        ListItem base = createItem(text);
        base.color = 0;
        if (list.items.size() > 0) {
            ListItem last;
            if ((last = (ListItem) list.items.lastElement()).x + last.width + base.width > list.innerWidth) {
                // Walks the characters from the end of the last row until the running width
                // reaches innerWidth. Example: last row ends at 80, innerWidth 91, 5-pixel
                // characters: 85, 90, then 95 at index 2, so two characters stay on the row and
                // the rest starts at index 2. If no character reaches the limit, splitAt stays 0
                // and the whole text goes to the new row.
                int lineWidth = last.x + last.width;
                int splitAt = 0;
                for (int index = 0; index < text.length(); index++) {
                    char ch = text.charAt(index);
                    lineWidth += font.charWidth(ch);
                    if (lineWidth >= list.innerWidth) {
                        splitAt = index;
                        break;
                    }
                }
                ListItem head;
                (head = createItem(text.substring(0, splitAt))).color = 0;
                list.placeInline(head);
                list.addStyledItem(text.substring(splitAt), 0);
                return head;
            }
        }
        list.placeInline(base);
        return base;
    }

    /**
     * Text that fits is right-aligned on the last row; otherwise it starts a new row at the
     * bottom.
     */
    public final ListItem addFlowItem(String text, int val) {
        ItemList2 list = this;
        ListItem base = this.createItem(text);
        base.color = val;
        if (list.items.size() > 0) {
            ListItem last;
            if ((last = (ListItem) list.items.lastElement()).x + last.width + base.width <= list.innerWidth) {
                list.placeRight(base);
                return base;
            }
        }
        list.appendItem(base);
        return base;
    }

    /**
     * Unlike addFlowItem there is no fit check, so the item may overlap what is already on the
     * last row.
     */
    public final ListItem addRightItem(String text, int val) {
        ListItem item = this.createItem(text);
        item.color = val;
        this.placeRight(item);
        return item;
    }

    /** Right-aligns the item on the last row. */
    public final ListItem placeRight(ListItem item) {
        if (this.items.size() > 0) {
            ListItem last;
            // The right edge lines up with innerWidth, and y is taken from the last row so
            // contentHeight does not change.
            item.x = this.innerWidth - item.width;
            item.y = (last = (ListItem) this.items.lastElement()).y;
            this.attachItem(item);
        } else {
            this.appendItem(item);
        }
        return item;
    }

    /** Places the item directly after the last item on the same row. */
    public final void placeInline(ListItem item) {
        if (this.items.size() > 0) {
            ListItem last;
            // Starts where the last item ends and shares its row; in an empty list the item
            // becomes the first row through appendItem instead.
            item.x = (last = (ListItem) this.items.lastElement()).x + last.width;
            item.y = last.y;
            this.attachItem(item);
        } else {
            this.appendItem(item);
        }
    }

    public final ListItem addLineWithStyle(String text, int val) {
        ListItem item = this.createItem(text);
        item.color = val;
        this.placeInline(item);
        return item;
    }

    public final ListItem addHeaderItem(String cur, int val, Font font) {
        ListItem item = this.createItem(cur);
        // The color is fixed to the same value as backgroundColor.
        item.color = 0x59A9DE;
        item.font = font;
        this.placeInline(item);
        return item;
    }

    /**
     * Removes the selected row and closes the gap it leaves by moving later rows, contentHeight
     * and scrollY up by its height plus itemGap (no gap when the list becomes empty).
     */
    public final void removeSelected() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size() && this.items.size() != 0) {
            ListItem removed = (ListItem) this.items.elementAt(this.selectedIndex);
            int index = this.items.indexOf(removed);
            this.items.removeElement(removed);
            int adjust = removed.height;
            if (this.items.size() > 0) {
                adjust += this.itemGap;
            }
            this.contentHeight -= adjust;
            // Only rows after the removed index shift; earlier rows keep their y.
            for (int index2 = index; index2 < this.items.size(); ++index2) {
                ListItem item;
                (item = (ListItem) this.items.elementAt(index2)).y -= adjust;
            }
            // Scrolling is reduced by the same amount and floored at 0, so the view never starts
            // above the content.
            this.scrollY -= adjust;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }
        // Keeps the index in range after removing the last row. Example: 3 rows with index 2
        // selected leave 2 rows and index 1; emptying the list gives -1.
        if (this.selectedIndex >= this.items.size()) {
            --this.selectedIndex;
        }
    }

    /**
     * Reselects from the pointer position and forwards the press only to TextAreaItem and
     * ImageItem rows; other rows just stay selected.
     */
    public void handlePress() {
        this.selectedItem = null;
        this.selectedIndex = -1;
        this.selectAtPointer();
        System.out.println("::::::::::CM_list selIdx:" + this.selectedIndex);
        if (this.selectedIndex == -1) {
            return;
        }
        ListItem item;
        if (!((item = this.getSelectedItem()) instanceof TextAreaItem) && !(item instanceof ImageItem)) {
            System.out.println("baseItem pressed...");
            return;
        }
        // convert the pointer position to item-local coordinates
        KeyState.pointerX = KeyState.pointerX - this.originX - this.paddingLeft;
        // Overwrites the shared KeyState pointer values with list-relative coordinates, and
        // itemPointerY adds scrollY to give content coordinates; any later reader of KeyState sees
        // the converted values.
        KeyState.itemPointerY = (KeyState.pointerY = KeyState.pointerY - this.originY - this.paddingTop) + this.scrollY;
        System.out.println(".............item pointerPressed");
        item.pointerPressed();
    }

    /**
     * Same hit test and conversion as handlePress, then notifies the listener with action 1 when a
     * row is selected.
     */
    public void handleRelease() {
        this.selectedItem = null;
        this.selectedIndex = -1;
        this.selectAtPointer();
        if (this.selectedIndex == -1) {
            return;
        }
        ListItem item;
        if ((item = this.getSelectedItem()) instanceof TextAreaItem || item instanceof ImageItem) {
            KeyState.pointerX -= this.originX + this.paddingLeft;
            KeyState.itemPointerY = (KeyState.pointerY = KeyState.pointerY - this.originY - this.paddingTop) + this.scrollY;
            System.out.println(".............item pointerReleased");
            item.pointerReleased();
        }
        // Checked again after the item has handled the release, so the listener only fires if a
        // selection is still set at this point.
        if (this.selectedIndex == -1) {
            return;
        }
        if (this.listener != null) {
            System.out.println("...menuAction...");
            this.listener.onAction(this, 1);
        }
    }

    /**
     * True when the pointer lies in the list's inner rectangle in screen coordinates; the
     * selection itself is not consulted.
     */
    public final boolean isSelectionVisible() {
        if (RenderUtil.inRect(KeyState.pointerX, KeyState.pointerY, this.originX, this.originY, this.innerWidth, this.innerHeight)) {
            return true;
        }
        System.out.println("yOff:" + this.scrollY + " MyCanvas.graphics.getTranslateY():" + KeyState.graphics.getTranslateY());
        return false;
    }

    /**
     * Turns the pointer position into a row index: it removes the current graphics translation and
     * the list origin, ignores points outside the inner area, then adds scrollY.
     */
    public void selectAtPointer() {
        // handlePress and handleRelease clear selectedItem before calling this, so this only runs
        // for other callers.
        if (this.selectedItem != null) {
            RenderUtil.log("  " + this.selectedItem);
            this.selectedItem.pointerPressed();
        }

        int localX = KeyState.pointerX - KeyState.graphics.getTranslateX() - this.originX;
        int localY = KeyState.pointerY - KeyState.graphics.getTranslateY() - this.originY;
        if (!RenderUtil.inRect(localX, localY, 0, 0, this.innerWidth, this.innerHeight)) {
            return;
        }

        // From here localY is in content coordinates, comparable with item.y.
        localY += this.scrollY;
        short hitIndex = -1;

        ListItem item;
        for (short index = 0; index < this.entries.size(); ++index) {
            item = (ListItem) this.entries.elementAt(index);
            // With highlightSelected a hit covers the whole row band across innerWidth, matching
            // the painted highlight; otherwise the item's own bounds decide. The first matching
            // row wins.
            if (this.highlightSelected) {
                if (RenderUtil.inRect(localX, localY, this.paddingLeft, item.y, this.innerWidth, item.height)) {
                    hitIndex = index;
                    break;
                }
            } else if (item.contains(localX, localY)) {
                hitIndex = index;
                break;
            }
        }
        System.out.println("********************************************pIdx:" + hitIndex + "      selIdx:" + this.selectedIndex);
        // A miss leaves the selection unchanged; a hit selects the row and redraws whether or not
        // the index changed.
        if (hitIndex != -1) {
            boolean changed = this.selectedIndex != hitIndex;
            this.selectIndex(hitIndex);
            if (changed) {
                this.redraw(true);
            } else {
                this.redraw(true);
            }
        }
    }

    public final void refresh() {
        this.redraw(true);
    }

    /**
     * Routes through selectOrScroll with the current index.
     */
    public final void redraw(boolean flag) {
        this.selectOrScroll(flag, this.selectedIndex);
    }

    /** Scrolls so that the selected row lies inside the visible area. */
    public final void ensureSelectionVisible() {
        // Clamping first makes the index valid before it is used to read entries.
        this.clampSelection();
        if (this.selectable) {
            if (this.selectedIndex != -1 && this.entries.size() > 0) {
                ListItem item = (ListItem) this.entries.elementAt(this.selectedIndex);
                int top = item.y - this.scrollY;
                int bottom = item.y + item.height - this.scrollY;
                boolean topVisible = RenderUtil.inRange(top, 0, this.innerHeight);
                boolean bottomVisible = RenderUtil.inRange(bottom, 0, this.innerHeight);
                boolean scrollUp = false;
                boolean scrollDown = false;
                // A row wholly above the view scrolls up and one wholly below scrolls down; a
                // partly visible row scrolls toward its hidden edge. Example: innerHeight 100, row
                // y 180, height 20, scrollY 0 gives top 180 and bottom 200, both out and below, so
                // scrollY becomes 100.
                if (!topVisible && !bottomVisible) {
                    if (bottom < 0) {
                        scrollUp = true;
                    } else if (this.innerHeight < top) {
                        scrollDown = true;
                    }
                } else {
                    scrollUp = !topVisible;
                    scrollDown = !bottomVisible;
                }

                if (scrollUp) {
                    // Puts the row's top at the top of the view, since top + scrollY equals
                    // item.y.
                    this.scrollY = top + this.scrollY;
                }

                if (scrollDown) {
                    // Puts the row's bottom at the bottom of the view.
                    this.scrollY = bottom + this.scrollY - this.innerHeight;
                }
            }
        }
    }

    /** Moves the selection for the up (1) and down (6) game actions. */
    private void moveCursor(int keyCode) {
        switch (keyCode) {
            case 1:
            case 6:
                if (keyCode == 1) {
                    // The selected item can refuse the move, for example while it still has
                    // content of its own to scroll.
                    if (selectedItem != null && !selectedItem.canMoveUp()) {
                        return;
                    }
                    --this.selectedIndex;
                } else {
                    if (selectedItem != null && !selectedItem.canMoveDown()) {
                        return;
                    }
                    ++this.selectedIndex;
                }
                this.ensureSelectionVisible();
                break;
            default:
                break;
        }
    }

    /** Selects the given index; -1 clears the selection after scrolling to the top row. */
    public final void selectIndex(int index) {
        // While the index is temporarily 0, clampSelection and ensureSelectionVisible act as if
        // row 0 were selected.
        if (index == -1) {
            this.selectedIndex = 0;
            this.ensureSelectionVisible();
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = (short) index;
            this.ensureSelectionVisible();
        }
    }

    /**
     * Updates scrollY from a drag before painting, but only when the press started inside the
     * list's inner area.
     */
    public void paintAt(Graphics graphics) {
        ItemList2 list;
        if (RenderUtil.inRect(KeyState.pressX, KeyState.pressY, (list = this).originX, list.originY, list.innerWidth, list.innerHeight)) {
            // A press that is not yet a drag records the starting offset, so every drag frame is
            // computed from the same base.
            if (KeyState.pointerDown && !KeyState.dragging) {
                this.savedScrollY = this.scrollY;
            }

            if (KeyState.dragging && this.overflow) {
                int startX = KeyState.startX;
                int lastX = KeyState.lastX;
                int startY = KeyState.startY;
                int lastY = KeyState.lastY;
                int visible = this.innerHeight;
                int total = this.contentHeight;
                // Dragging up gives a positive startY - lastY, which MathUtil.scroll applies to
                // the saved offset together with the visible and total heights.
                this.scrollY = total != 0 && total >= visible
                        ? MathUtil.scroll(false, this.savedScrollY, startY - lastY, visible, total)
                        : this.savedScrollY;
                System.out.println("###" + this.scrollY + "  PointY:" + KeyState.pointerY + " ###startY:" + KeyState.startY + " ###LastY:" + KeyState.lastY);
            }
        }

        this.paint(graphics);
    }

    public final boolean isAtTop() {
        if (this.scrollY == 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: scrollY 300, innerHeight 100 and contentHeight 400 reach the end and return true.
     */
    public final boolean isAtBottom() {
        return this.scrollY + this.innerHeight >= this.contentHeight;
    }

    /**
     * Reads the row directly from the index and returns null for -1 or any out-of-range value, so
     * it does not depend on the last paint.
     */
    public final ListItem getSelectedItem() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            return (ListItem) this.items.elementAt(this.selectedIndex);
        } else {
            return null;
        }
    }

    public final void selectFirst() {
        if (this.items.size() > 0) {
            this.selectIndex(0);
        }
    }

    protected void handleKeys() {
        int action;
        int repeatAction;

        // The selected item gets the keys first, before the list moves the selection.
        if (this.selectedItem != null) {
            this.selectedItem.handleKeys();
        }

        action = KeyState.keyAction;

        // Actions 1 and 6 move at once; any other action only moves after the key has been held
        // past 6, using the repeat action, which moveCursor ignores unless it is 1 or 6.
        if (action != 1 && action != 6) {
            // held keys repeat the movement after a short delay
            if (KeyState.keyHoldTime > 6) {
                repeatAction = KeyState.repeatKeyAction;

                this.moveCursor(repeatAction);
            }
        } else {
            this.moveCursor(action);
        }

        // Actions 2 and 5 go to selectOrScroll with leftTarget and rightTarget; a target of -2
        // only redraws.
        if (this.handlesKeys) {
            switch (action) {
                case 2:
                    this.selectOrScroll(false, this.leftTarget);
                    break;

                case 5:
                    this.selectOrScroll(false, this.rightTarget);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A list that is not selectable, including one switched off by clampSelection when locked,
     * skips preUpdate and key handling entirely.
     */
    public void update() {
        if (!this.selectable) {
            return;
        } else {
            this.preUpdate();
            this.handleKeys();
            return;
        }
    }

    /**
     * -2 redraws using the current selectedIndex; any other target goes to the BaseComponent
     * version.
     */
    public final void selectOrScroll(boolean flag, int target) {
        if (target == -2) {
            this.redraw(flag);
        } else {
            super.selectOrScroll(flag, target);
        }
    }
}
