/*
 * Fills the navigation drawer list with a title, icon and optional badge per MenuDrawer entry,
 * highlights the entry whose type matches MenuDrawer's selected item, and reports taps by entry
 * type to an optional listener. getView reuses the DrawerCell holder stored in the row tag. It
 * resets background and badge on every bind so recycled rows carry no leftover state. The badge
 * count is read from BadgeManager at bind time, so it changes on screen only when the list
 * redraws.
 */
package com.calronex.postag.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronex.postag.R;
import com.calronex.postag.managers.BadgeManager;
import com.calronex.postag.models.MenuDrawer;
import com.calronex.postag.models.MenuDrawerType;

import java.util.ArrayList;

public class NavigationDrawerArrayAdapter extends ArrayAdapter<MenuDrawer> {

    private Context context;
    private int resourceId;

    private ArrayList<MenuDrawer> menuDrawers;

    private DrawerCellListener drawerCellListener;



    /**
     * The base class is given no items; getCount and getView use menuDrawers, a reference to the
     * caller's list, and context must be an Activity for the inflater cast.
     */
    public NavigationDrawerArrayAdapter( Context _context, int _resourceId, ArrayList<MenuDrawer> _objects ) {
        super( _context, _resourceId );
        this.context = _context;
        this.resourceId = _resourceId;

        this.menuDrawers = _objects;
    }

    @Override
    public int getCount() {
        return this.menuDrawers.size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View row = convertView;
        DrawerCell cell;

        if ( row == null ) {
            // create a new row
            LayoutInflater inflater = ( (Activity) this.context ).getLayoutInflater();
            row = inflater.inflate( this.resourceId, parent, false );

            // setup the UI components
            cell = new DrawerCell();
            cell.iconImageView = (ImageView) row.findViewById( R.id.cell_drawer_imageView_icon );
            cell.titleTextView = (TextView) row.findViewById( R.id.cell_drawer_regular_textView_title );
            cell.badgeButton = (Button) row.findViewById( R.id.cell_drawer_button_badgeIcon );

            // store the holder with the view
            row.setTag( cell );

        } else {
            cell = (DrawerCell) row.getTag();
        }


        // object containing data for ui generation
        cell.titleTextView.setText( this.menuDrawers.get( position ).title );
        cell.iconImageView.setImageDrawable( this.menuDrawers.get( position ).iconDrawable );

        // check if the cell is currently selected
        boolean isSelected = false;
        // Types are compared through their getType() values rather than by object identity, so any
        // entry whose type yields the same value as the selected item is highlighted.
        if( MenuDrawer.getSelectedItem().getType() == this.menuDrawers.get( position ).type.getType())
            isSelected = true;

        // if selected, change the background color; else clear the one a recycled row may carry
        if ( isSelected )
            row.setBackgroundResource( R.color.navigation_drawer_selected_background );
        else
            row.setBackgroundResource( 0 );


        // if the position is 1 and there are badges, show the badge. Else, hide it
        if ( position == 1 ){
            // Only the row at position 1 can show a badge; e.g. numBadges of 3 shows a visible
            // button labelled "3", while 0 or less hides it, as does every other position.
            if( BadgeManager.getInstance().numBadges > 0 ){
                cell.badgeButton.setVisibility( View.VISIBLE );
                cell.badgeButton.setText( Integer.toString( BadgeManager.getInstance().numBadges ) );
            } else {
                cell.badgeButton.setVisibility( View.GONE );
            }
        }else {
            cell.badgeButton.setVisibility( View.GONE );
        }

        // click listener for the whole cell
        row.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The entry is looked up in menuDrawers at click time, and its MenuDrawerType, not
                // its position, goes to the listener.
                if( drawerCellListener != null )
                    drawerCellListener.onDrawerCellClicked( menuDrawers.get( position ).type );
            }
        } );

        return row;
    }


    public void setDrawerCellListener(DrawerCellListener listener){
        this.drawerCellListener = listener;
    }


    // storage for ui components
    protected static class DrawerCell {
        public ImageView iconImageView;
        public TextView titleTextView;
        public Button badgeButton;
    }


    public interface DrawerCellListener {
        void onDrawerCellClicked( MenuDrawerType drawerType );
    }
}
