/*
 * Binds a list of CastDevice2 entries to rows that show each device's name and icon and highlight
 * the connected device. The adapter keeps its own reference to the list, so getItem and getCount
 * read that list and setItems swaps it and redraws. getView reuses a recycled row through a holder
 * stored in the view's tag, sets the title, loads a square icon with Glide, and colors the row by
 * connection state.
 */
package app.belnolor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.cast.CastDevice2;
import com.jalnelin.player.R;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter used for showing the list of cast devices.
 */
public class CastDeviceAdapter extends ArrayAdapter<CastDevice2> {

    private final Context context;
    /**
     * Starts as the list handed to the super constructor. After setItems it can differ from the
     * list ArrayAdapter's own add and remove methods change.
     */
    private List<CastDevice2> items = new ArrayList<>();
    private String tag = getClass().getSimpleName();

    public CastDeviceAdapter(Context context, List<CastDevice2> objects) {
        super(context, R.layout.vtn_cast_device_item, objects);
        this.context = context;
        items = objects;
    }

    @Override
    public CastDevice2 getItem(int i) {
        return items.get(i);
    }

    public void setItems(List<CastDevice2> devices){
        // A null list is ignored and the current items stay shown.
        if(null != devices) {
            this.items = devices;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private static class CastViewHolder {
        ImageView image;
        TextView title;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {

        View view = customView;

        CastViewHolder viewHolder = null;
        // With no row to recycle, a new one is inflated and its holder is cached in the tag.
        // Otherwise the cached holder is reused, which avoids repeated findViewById lookups.
        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.vtn_cast_device_item, parent, false);
            viewHolder = new CastViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);

        } else {

            viewHolder = (CastViewHolder) view.getTag();

        }

        String titleText, imageUrl;

        CastDevice2 castDevice = getItem(position);

        titleText = castDevice.getDeviceName();

        viewHolder.title.setText(titleText);

        // Width and height come from one dimension resource, so the icon requested from the device
        // is always square.
        int width = context.getResources()
                .getDimensionPixelSize(R.dimen.vtn_cast_promt_image_size);

        int height = width;

        imageUrl = castDevice.getIconUrl(width, height);

        Logger.info(tag,"set cast icon: " + imageUrl);
        Glide.with(viewHolder.image)
                .load(imageUrl)
                .into(viewHolder.image);

        // Both branches set a color because a recycled row may still carry the highlight of a
        // device it showed before.
        view.setBackgroundColor(castDevice.isConnected() ? Color.BLUE : Color.TRANSPARENT);

        viewHolder.title.setTextColor(castDevice.isConnected() ? Color.WHITE : Color.BLACK);
        return view;
    }

}
