/*
 * Static helpers that keep the remote-controller data in a Realm database. Most writes run inside
 * a synchronous executeTransaction and save changed objects with copyToRealmOrUpdate. The button
 * flags form a small state machine: at most one button is expected to be active, queueing a button
 * clears every active flag, and wifi scans switch buttons between REACHABLE and UNREACHABLE. The
 * default controller is the first RealmRemoteController stored, created by
 * createDefaultController. Several writers return early when that controller is missing.
 */
package it.welvatra.stsmartcontrol.core;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;

import java.util.ArrayList;
import java.util.Iterator;

public class RealmOperations {

    /**
     * Adds a controller only when the whole Realm holds no objects of any class, so calling it on
     * every start never creates a second one.
     */
    public static void createDefaultController(@NonNull Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                if (realm.isEmpty())
                    realm.copyToRealm(new RealmRemoteController(1, null, 8));
            }
        });
    }

    public static int getNextButtonId(@NonNull Realm realm) {
        // max returns null when no button exists, so the first id is 1; with stored ids 1, 4 and 7
        // the next is 8.
        Number id = realm.where(RealmControllerButton.class).max("id");
        return id != null ? id.intValue() + 1 : 1;
    }

    /**
     * Saves the button, links it to the controller and saves the controller, all in one
     * transaction.
     */
    public static void update(@NonNull Realm realm, @NonNull final RealmRemoteController controller, @NonNull final RealmControllerButton button) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {

                RealmControllerButton stored = r.copyToRealmOrUpdate(button);
                // Compares against the managed copy returned by copyToRealmOrUpdate, so saving an
                // already linked button again adds no duplicate entry.
                if (!controller.getButtons().contains(stored))
                    controller.getButtons().add(stored);

                r.copyToRealmOrUpdate(controller);
            }
        });
    }

    public static void update(@NonNull Realm realm, @NonNull final RealmRemoteController controller, final int maxButtons, final String skin) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {

                controller.setMaxButtons(maxButtons);
                controller.setSkin(skin);

                r.copyToRealmOrUpdate(controller);
            }
        });
    }

    /**
     * Returns null when no controller has been stored yet.
     */
    public static RealmRemoteController getDefaultController(@NonNull Realm realm) {
        return realm.where(RealmRemoteController.class).findFirst();
    }

    /**
     * Marks every button of the default controller unreachable with strength 0, except those on
     * the wifi network the phone is on now.
     */
    public static void clearButtonsLastWifiStrength(@NonNull Realm realm, @Nullable final String currentWifiSsid) {
        RealmRemoteController controller = getDefaultController(realm);

        if (controller == null)
            return;

        final RealmList<RealmControllerButton> buttons = controller.getButtons();

        if (buttons == null || buttons.size() <= 0)
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (RealmControllerButton button : buttons) {

                    // The current SSID arrives wrapped in double quotes, so the stored name is
                    // quoted before comparing: stored MyNet matches "\"MyNet\"" and that button is
                    // kept. A null or empty current SSID clears every button.
                    if (!TextUtils.isEmpty(currentWifiSsid) && currentWifiSsid.equals(String.format("\"%s\"", button.getWifiSsid())))
                        continue;

                    button.setLastWifiStrength(0);
                    button.setStatus(RealmControllerButton.Status.UNREACHABLE);
                }

                realm.copyToRealmOrUpdate(buttons);
            }
        });

    }

    public static RealmResults<RealmControllerButton> getButton(@NonNull Realm realm, String wifiSsid) {
        return realm.where(RealmControllerButton.class)
                .equalTo("wifiSsid", wifiSsid)
                .findAll();
    }
    public static RealmResults<RealmControllerButton> getActiveButton(@NonNull Realm realm) {
        return realm.where(RealmControllerButton.class)
                .equalTo("isActive", true)
                .findAll();
    }

    /**
     * Applies one scan result to every button whose stored SSID equals the SSID of the result,
     * compared as it stands. It does nothing when no controller is stored.
     */
    public static void updateButtonWifiStrength(@NonNull Realm realm, ScanResult result, final int wifiStrength) {

        RealmRemoteController controller = getDefaultController(realm);

        if (controller == null)
            return;

        final RealmResults<RealmControllerButton> wifiButtons = getButton(realm, result.SSID);

        if (wifiButtons == null || wifiButtons.size() <= 0)
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (RealmControllerButton button : wifiButtons) {
                    button.setLastWifiStrength(wifiStrength);

                    // A strength of 0 means the network was not seen, so the button is also
                    // deactivated and cannot stay the active one.
                    if (wifiStrength == 0) {
                        button.setStatus(RealmControllerButton.Status.UNREACHABLE);

                        if (button.isActive())
                            button.setActive(false);

                    } else {
                        button.setStatus(RealmControllerButton.Status.REACHABLE);
                    }
                }

                realm.copyToRealmOrUpdate(wifiButtons);
            }
        });
    }

    /**
     * Makes the given button the only active one. The query runs before the transaction, and the
     * given button is skipped by id, so it is never switched off and then on again.
     */
    public static void updateActiveButton(@NonNull Realm realm, final RealmControllerButton button) {

        final RealmResults<RealmControllerButton> buttons = getActiveButton(realm);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                if (buttons != null && buttons.size() > 0) {
                    for (RealmControllerButton activeButton : buttons) {
                        if (activeButton.getId() != button.getId())
                            activeButton.setActive(false);
                    }

                    realm.copyToRealmOrUpdate(buttons);
                }

                button.setActive(true);

                // ** A zero wifi strength is reset to the max coverage (3).
                if (button.getLastWifiStrength() == 0)
                    button.setLastWifiStrength(3);

                realm.copyToRealmOrUpdate(button);
            }
        });
    }

    /**
     * Turns off every active button, including this one, and then flags this button as queued.
     */
    public static void setButtonInQueue(@NonNull Realm realm, final RealmControllerButton button) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<RealmControllerButton> buttons = getActiveButton(realm);

                if (buttons != null && buttons.size() > 0) {
                    for (RealmControllerButton currButton : buttons) {
                        currButton.setActive(false);
                    }
                    realm.copyToRealmOrUpdate(buttons);
                }

                button.setInQueue(true);

                realm.copyToRealmOrUpdate(button);
            }
        });
    }

    /**
     * Clears the queued flag on every button that has it. It does nothing when none is queued.
     */
    public static void resetButtonsInQueue(@NonNull Realm realm) {

        final RealmResults<RealmControllerButton> buttons = realm.where(RealmControllerButton.class)
                .equalTo("inQueue", true)
                .findAll();

        if (buttons == null || buttons.size() <= 0)
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (RealmControllerButton button : buttons)
                    button.setInQueue(false);

                realm.copyToRealmOrUpdate(buttons);
            }
        });
    }

    /**
     * Clears the active flag on every button, leaving no button active.
     */
    public static void resetActiveButton(@NonNull Realm realm) {

        final RealmResults<RealmControllerButton> buttons = getActiveButton(realm);

        if (buttons == null || buttons.size() <= 0)
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (RealmControllerButton button : buttons)
                    button.setActive(false);

                realm.copyToRealmOrUpdate(buttons);
            }
        });
    }

    public static RealmResults<RealmControllerButton> getAllButtons(@NonNull Realm realm) {
        return realm.where(RealmControllerButton.class).findAll();
    }

    /**
     * With a null currentButton this returns all buttons; otherwise it returns every button except
     * the one with the same id.
     */
    public static RealmResults<RealmControllerButton> getOtherButtons(@NonNull Realm realm, RealmControllerButton currentButton) {

        if (currentButton != null)
            return realm.where(RealmControllerButton.class).notEqualTo("id", currentButton.getId()).findAll();

        return realm.where(RealmControllerButton.class).findAll();
    }


    /**
     * Items must be managed objects of this Realm. Each one is deleted and also removed from the
     * caller's list, so the list is empty once the transaction commits.
     */
    public static void delete(@NonNull Realm realm, final ArrayList<RealmControllerButton> items) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (items != null && items.size() > 0) {
                    Iterator<RealmControllerButton> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        RealmControllerButton item = iterator.next();
                        item.deleteFromRealm();
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Tells whether any button of the controller sits after the given 1-based position without
     * going past maxButtons. For example, with maxButtons 8 and position 3, a button stored at
     * position 4 (5 once made 1-based) gives true. It reads no Realm and needs a non-null
     * controller.
     */
    public static boolean areThereValidButtons(RealmRemoteController controller, int maxButtons, int position) {

        if (position >= maxButtons)
            return false;

        RealmList<RealmControllerButton> buttons = controller.getButtons();

        if (buttons == null || buttons.size() <= 0)
            return false;

        for (RealmControllerButton button : buttons) {
            int pos = button.getPosition() + 1; // starts from 0 but the real interval is [1..n]

            if (pos > position && pos <= maxButtons)
                return true;
        }

        return false;
    }

    /**
     * Unlinks the button from whichever controller lists its id; the button record itself stays in
     * the Realm.
     */
    public static void removeButton(@NonNull Realm realm, final RealmControllerButton button) {

        if (button == null)
            return;

        final RealmRemoteController controller = realm.where(RealmRemoteController.class)
                .equalTo("buttons.id", button.getId())
                .findFirst();

        if (controller != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    controller.getButtons().remove(button);
                    realm.copyToRealmOrUpdate(controller);
                }
            });
        }
    }
}
