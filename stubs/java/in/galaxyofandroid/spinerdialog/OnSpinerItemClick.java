package in.galaxyofandroid.spinerdialog;

/**
 * Stands in for the OnSpinerItemClick interface of the in.galaxyofandroid.spinerdialog library.
 */
public interface OnSpinerItemClick {

    /**
     * position is the item's index in the list given to SpinnerDialog, whatever filter is typed.
     */
    void onClick(String item, int position);
}
