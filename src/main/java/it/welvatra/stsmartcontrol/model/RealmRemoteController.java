/*
 * Stores a remote controller as a Realm object keyed by an integer id, holding its button list, a
 * button limit and a skin. The skin is kept as text and turned back into the enum by getSkin.
 */
package it.welvatra.stsmartcontrol.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmRemoteController extends RealmObject {

    public enum Skin {
        STANDARD_BLACK, LEATHER_BLACK, GRAY, WHITE
    }

    @PrimaryKey
    private int id;
    private RealmList<RealmControllerButton> buttons;
    private int maxButtons;
    private String skin;

    public RealmRemoteController() {}

    public RealmRemoteController(int id, RealmList<RealmControllerButton> buttons, int maxButtons) {
        this.id = id;
        this.buttons = buttons;
        this.maxButtons = maxButtons;
        // New controllers start with STANDARD_BLACK.
        this.skin = Skin.STANDARD_BLACK.toString();
    }

    public int getId() {
        return id;
    }

    public RealmList<RealmControllerButton> getButtons() {
        return buttons;
    }

    public int getMaxButtons() {
        return maxButtons;
    }

    public Skin getSkin() {
        // Throws IllegalArgumentException if setSkin stored text that is not a Skin name.
        return Skin.valueOf(skin);
    }

    public void setMaxButtons(int maxButtons) {
        this.maxButtons = maxButtons;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
