/*
 * List row drawn as a tab label, with its text centered both horizontally and vertically. It
 * paints no background of its own. When it is its parent's selected item, it is filled with the
 * highlight color and white text if the parent is focused, or with a white fill and black text
 * otherwise.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HeaderLabelItem extends ListItem {


    HeaderLabelItem(BaseScreen owner, int unused, String text, Font font) {
        super(0, text, font);
    }

    public final void paintBackground(Graphics g, int unused) {
    }

    public final void paint(Graphics g) {
        if (this.parent.getSelectedItem() == this) {

            if (this.parent.selectable) {
                g.setColor(3315412);
                g.fillRect(this.x, this.y + 1, this.width, this.height - 1);
                g.setColor(16777215);
                // Anchor 17 is Graphics.TOP | HCENTER, and the y offset is half of the free
                // height. For example, a height of 30 with a font height of 14 gives y + 8.
                g.drawString(this.text, this.x + this.width / 2, this.y + (this.height - g.getFont().getHeight() >> 1), 17);
                return;
            }
            g.setColor(16777215);
            g.fillRect(this.x, this.y + 1, this.width, this.height - 1);
        }
        g.setColor(0);
        g.drawString(this.text, this.x + this.width / 2, this.y + (this.height - g.getFont().getHeight() >> 1), 17);
    }
}
