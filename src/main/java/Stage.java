/**
 * Callbacks for a screen: select with an int, show, hide, update, reset.
 */
public interface Stage {
    void onSelect(int selector);

    void onShow();

    void onHide();

    void onUpdate();

    void onReset();
}
