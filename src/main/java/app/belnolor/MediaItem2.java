package app.belnolor;

/**
 * Represents a media item shown in the cast playlist
 */
public class MediaItem2 {

    private final String title;
    private final String id;
    private final String imageUrl;

    /**
     * Constructs a new media item using the given id, title and image url
     * @param id the item's ID
     * @param title the item's title
     * @param imageUrl the item's image URL
     */
    public MediaItem2(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * Two items with the same non-null id are equal, even if their titles or URLs differ. A null
     * id falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if(null != o && null != id && o instanceof MediaItem2) {
            return id.equals(((MediaItem2) o).getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if(null != id) {
            return id.hashCode();
        }
        return super.hashCode();
    }
}
