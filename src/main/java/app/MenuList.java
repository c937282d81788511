/*
 * A small selectable list used as the content of a row inside larger lists. It keeps a separate
 * entries vector of actionable items. Keys 1 and 6 scroll when content overflows, keys 2 and 5
 * step the selection, and key 8 reports to the listener. Pointer taps are mapped from screen to
 * content coordinates and hit-tested against entries only. Static factories build wrapped
 * multi-line instances from a string.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import ui.KeyState;

public final class MenuList
extends ItemList2
{
    @Override
    public final void update()
    {
        int a_keyCode;
        a_keyCode = KeyState.keyAction;
        switch( a_keyCode )
        {
            case 1:
                // Key 1 scrolls by a step of -4 only when the content overflows; it never changes
                // the selection.
                if( this.overflow )
                    this.scrollY = MathUtil.scroll( this.wrapBackward, this.scrollY, -4, this.innerHeight, this.contentHeight );
                return;

            case 2:
            case 5:
                // Key 2 steps back and key 5 forward. The index is not clamped here, and
                // ensureSelectionVisible then scrolls to it.
                if( KeyState.keyAction == 2 )
                    --this.selectedIndex;
                else
                    if( KeyState.keyAction == 5 )
                        ++this.selectedIndex;
                this.ensureSelectionVisible();
                return;

            case 6:
                if( this.overflow )
                    this.scrollY = MathUtil.scroll( this.wrapForward, this.scrollY, 4, this.innerHeight, this.contentHeight );
                return;

            case 8:
                // Key 8 reports the current index as the event type; without a listener nothing
                // happens.
                if( this.listener != null )
                    this.listener.onItemAction( this, this.selectedIndex );
                break;

            default:
                break;
        }
    }

    @Override
    public final void selectAtPointer()
    {
        // A held item gets its own press handling before the tap is mapped.
        if( this.selectedItem != null )
        {
            RenderUtil.log( new StringBuffer( "  " ).append( this.selectedItem ).toString() );
            this.selectedItem.handlePress();
        }
        int a_x;
        int a_y;
        // A pending pointer Y takes priority and is consumed by resetting it to -1. Its
        // coordinates are used without subtracting the graphics translation, unlike the live
        // pointer path.
        if( KeyState.pendingPointerY != -1 )
        {
            a_x = KeyState.pointerX - this.originX;
            final int a_viewY = KeyState.pendingPointerY - this.originY;
            a_y = a_viewY + this.scrollY;
            KeyState.pendingPointerY = -1;
            // Taps outside the visible area are ignored. The test uses view coordinates, before
            // scroll is added.
            if( !RenderUtil.hitTest( a_x, a_viewY, 0, 0, this.innerWidth, this.innerHeight ) )
                return;
        }
        else
        {
            a_x = KeyState.pointerX - KeyState.graphics.getTranslateX() - this.originX;
            final int a_viewY = KeyState.pointerY - KeyState.graphics.getTranslateY() - this.originY;
            if( !RenderUtil.hitTest( a_x, a_viewY, 0, 0, this.innerWidth, this.innerHeight ) )
                return;
            // from view to content coordinates
            a_y = a_viewY + this.scrollY;
        }
        short a_hit = -1;
        for( short a_i = 0; a_i < this.entries.size(); a_i++ )
        {
            final ListItem a_item = (ListItem)this.entries.elementAt( a_i );
            // With highlightSelected, a tap anywhere across the full inner width at an item's
            // height counts; otherwise the item's own bounds must contain it. The first match
            // wins.
            if( this.highlightSelected )
            {
                if( RenderUtil.hitTest( a_x, a_y, this.paddingLeft, a_item.y, this.innerWidth, a_item.height ) )
                {
                    a_hit = a_i;
                    break;
                }
            }
            else
                if( a_item.contains( a_x, a_y ) )
                {
                    a_hit = a_i;
                    break;
                }
        }
        if( a_hit != -1 )
        {
            // A changed selection triggers a full refresh; tapping the entry that is already
            // selected only redraws.
            final boolean a_changed = this.selectedIndex != a_hit;
            this.selectIndex( a_hit );
            if( a_changed )
            {
                this.refresh();
                return;
            }
            this.redraw( true );
        }
    }

    /**
     * Each wrapped line becomes a plain line with the given font, matching the list's own font.
     */
    public static final MenuList createWrapped( final String text, final int a_width, final Font a_font )
    {
        final MenuList a_list = new MenuList();
        a_list.font = a_font;
        final String[] strings = RenderUtil.wrapText( text, a_font, a_width );
        for( int i = 0; i < strings.length; ++i )
            a_list.addLine( strings[i] ).font = a_font;
        return a_list;
    }

    /**
     * Wraps with the small font at the given width and adds each line as a style-0 item.
     */
    public static final MenuList createMultiline( final String text, final int a_width, final int a_borderStyle )
    {
        final MenuList a_menu = new MenuList();
        final String[] a_strings = RenderUtil.wrapText( text, Fonts.FONT_SMALL, a_width );
        for( int a_i = 0; a_i < a_strings.length; ++a_i )
            a_menu.addStyledItem( a_strings[a_i], 0 );
        return a_menu;
    }

    /**
     * Starts without highlighting and without its own key handling, so the enclosing list drives
     * it; entries begins empty.
     */
    public MenuList()
    {
        this.init();
        this.highlightSelected = false;
        this.handlesKeys = false;
        this.entries = new Vector();
        this.font = Fonts.FONT_SMALL;
        this.handlesKeys = false;
    }

    @Override
    public final void handlePress()
    {
        // Clearing the selection before delegating means each press or release starts with nothing
        // selected.
        this.reset();
        super.handlePress();
    }

    @Override
    public final void handleRelease()
    {
        this.reset();
        super.handleRelease();
    }

    private void reset()
    {
        this.selectIndex( -1 );
        this.selectedItem = null;
    }
}
