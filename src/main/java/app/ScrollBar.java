/*
 * A list variant that ignores presses and paints a solid background of colour 5876190 under its
 * normal contents. On keys 2 and 5 it moves the selection and immediately notifies its listener,
 * so every step is reported rather than only an activation.
 */
package app;

import javax.microedition.lcdui.Graphics;

import ui.KeyState;

final class ScrollBar
extends ItemList2
{
    ScrollBar( BaseScreen ownerScreen )
    {
    }

    @Override
    public final void handlePress()
    {
    }

    @Override
    protected final void handleKeys()
    {
        if( this.selectedItem != null )
            this.selectedItem.update();
        int a_keyCode;
        a_keyCode = KeyState.keyAction;
        if( a_keyCode == 2 || a_keyCode == 5 )
        {
            if( a_keyCode == 2 )
                --this.selectedIndex;
            else
                ++this.selectedIndex;
            this.ensureSelectionVisible();
            this.listener.onItemAction( this, this.selectedIndex );
        }
    }

    @Override
    public final void paintAt( Graphics a_g )
    {
        a_g.setColor( 5876190 );
        a_g.fillRect( this.originX, this.originY, this.width, this.height );
        super.paintAt( a_g );
    }
}
