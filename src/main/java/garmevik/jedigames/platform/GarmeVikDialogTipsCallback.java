/*
 * Declares two no-argument callbacks, onConfirm and onCancel, for a dialog's two outcomes.
 */
package garmevik.jedigames.platform;

public interface GarmeVikDialogTipsCallback {
    void onConfirm();

    void onCancel();
}
