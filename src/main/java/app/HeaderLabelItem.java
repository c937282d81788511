package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HeaderLabelItem extends ListItem {


    private BaseScreen owner;

    HeaderLabelItem(BaseScreen owner, int unused, String text, Font font) {
        super(0, text, font);
        this.owner = owner;
    }

    public final void paintBackground(Graphics g, int unused) {
    }

    public final void paint(Graphics g) {
        if (this.parent.getSelectedItem() == this) {

            if (this.parent.selectable) {
                g.setColor(3315412);
                g.fillRect(this.owner.screenWidth / 2, this.y + 1, this.width, this.height - 1);
                g.setColor(16777215);
                g.drawString(this.text, this.owner.screenWidth / 2 + this.width / 2, this.y + (this.height - g.getFont().getHeight() >> 1), 17);
                return;
            }
            g.setColor(16777215);
            g.fillRect(this.owner.screenWidth / 2, this.y + 1, this.width, this.height - 1);
        }
        g.setColor(0);
        g.drawString(this.text, this.owner.screenWidth / 2 + this.width / 2, this.y + (this.height - g.getFont().getHeight() >> 1), 17);
    }
}
