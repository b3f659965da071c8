package refresh;

/**
 * Component shown below the content while pulling up to load more.
 */
public interface RefreshFooter extends RefreshComponent {

    /**
     * Tells the footer that every item is loaded.
     *
     * @return true when the footer shows the no-more-data look itself
     */
    boolean setNoMoreData(boolean noMoreData);
}
