package app.belnolor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter used for showing the cast playlist, each item with an image,
 * a title and a remove button.
 */
public class PlaylistAdapter extends ArrayAdapter<MediaItem2> {
	private final Context context;
	/**
	 * The constructor replaces this initial list with the one passed in, which is shared rather
	 * than copied.
	 */
	private List<MediaItem2> items = new ArrayList<MediaItem2>();
    private String tag = getClass().getSimpleName();

	public PlaylistAdapter(Context context, List<MediaItem2> objects) {
		super(context, R.layout.vtn_cast_playlist_item, objects);
		this.context = context;
		items = objects;
	}

    @Override
    public MediaItem2 getItem(int i) {
        return items.get(i);
    }

	/**
	 * A null list is ignored and the current list stays shown.
	 */
	public void setItems(List<MediaItem2> mediaItems){
		if(null != mediaItems) {
			this.items = mediaItems;
			notifyDataSetChanged();
		}
	}

    /**
     * Triggered when an item in the playlist should be removed.
     *
     * Does nothing by default, override to add behavior
     *
     * @param mediaItem the item to remove
     */
    protected void onItemRemoved(MediaItem2 mediaItem) {
    }

    @Override
	public int getCount() {
		return items.size();
	}

    /**
     * Cached in the row's tag so a recycled row skips the findViewById lookups.
     */
    private static class PlaylistViewHolder {
        ImageView image;
        TextView title;
        ImageView removeButton;
    }

    @Override
	public View getView(final int position, View customView, ViewGroup parent) {
        View view = customView;

        PlaylistViewHolder viewHolder = null;
        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.vtn_cast_playlist_item, parent, false);
            viewHolder = new PlaylistViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.removeButton = (ImageView) view.findViewById(R.id.remove);
            view.setTag(viewHolder);

        } else {

            viewHolder = (PlaylistViewHolder) view.getTag();

        }

        String title, imageUrl;

        final MediaItem2 mediaItem = getItem(position);

        title = mediaItem.getTitle();

        viewHolder.title.setText(title);

        imageUrl = mediaItem.getImageUrl();

        Glide.with(viewHolder.image)
                .load(imageUrl)
                .into(viewHolder.image);

		// The listener is replaced on every bind so a recycled row never removes the item it
		// showed before.
		viewHolder.removeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The item captured at bind time is used, so it is the one this row shows.
					MediaItem2 mediaItem2 = mediaItem;
					onItemRemoved(mediaItem2);
				}
				// Returning false leaves the touch unconsumed, so the view still handles it.
				return false;
			}
		});
        return view;
	}
}
