/*
 * A list row that draws an icon at the left and a MenuList form to its right, both centered
 * vertically in the row. Its height is the taller of form content and icon, plus verticalPadding
 * above and below, so a 35 px icon, a 28 px form and padding 3 give a row 41 tall. Focus and blur
 * are forwarded to the form as press and release.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends ListItem {
    public Image icon;
    public MenuList form;
    public int iconLeft;
    public int iconGap;
    public int rightPadding;
    public int verticalPadding;
    public boolean highlighted;

    public ImageItem() {
        this.iconLeft = 9;
        this.iconGap = 9;
        this.rightPadding = 4;
        this.verticalPadding = 3;
    }

    public ImageItem(int y, int width) {
        this.iconLeft = 9;
        this.iconGap = 9;
        this.rightPadding = 4;
        this.verticalPadding = 3;
        this.y = y;
        this.width = width;
    }

    /**
     * The height is recomputed so the row grows to fit the icon.
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
        this.updateHeight();
    }

    /**
     * The icon must be set first because its width fixes the form's x: with iconLeft 9, a 40 px
     * icon and iconGap 9, the form starts at 58 and is width - 58 - rightPadding wide.
     */
    public final void layoutForm(MenuList form) {
        this.form = form;
        this.updateHeight();
        int formX = this.iconLeft + this.icon.getWidth() + this.iconGap;
        form.setHeight(this.height);
        form.setBounds(formX, this.y + (this.height - form.height >> 1), this.width - formX - this.rightPadding, this.height);
    }

    private void updateHeight() {
        int formHeight = 0;
        if(this.form != null) {
            formHeight = this.form.contentHeight;
        }

        int iconHeight = 0;
        if(this.icon != null) {
            iconHeight = this.icon.getHeight();
        }

        if(formHeight > iconHeight) {
            this.height = formHeight + this.verticalPadding + this.verticalPadding;
        } else {
            this.height = iconHeight + this.verticalPadding + this.verticalPadding;
        }
    }

    public final void paintContent(Graphics g) {
        if(this.highlighted) {
            RenderUtil.fillRect(g, 10000536, this.iconLeft - 2, this.y + (this.height - this.icon.getHeight() >> 1) - 2, this.icon.getWidth() + 4, this.icon.getHeight() + 4);
        }

        super.paintContent(g);
        g.drawImage(this.icon, this.iconLeft, this.y + (this.height - this.icon.getHeight() >> 1), 0);
        // The form's y is recomputed on every paint, so it follows the row wherever the list
        // places it.
        this.form.originY = this.y + (this.height - this.form.height >> 1);
        this.form.paintAt(g);
    }

    /**
     * Requires layoutForm to have run, since the form is used without a null check here.
     */
    public final void onFocus() {
        this.form.handlePress();
    }

    public final void onBlur() {
        if(this.form != null) {
            this.form.handleRelease();
        }

    }
}
