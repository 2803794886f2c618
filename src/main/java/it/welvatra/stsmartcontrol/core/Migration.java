/*
 * Realm migration that reads the schema and changes nothing, whatever the old and new versions
 * are.
 */
package it.welvatra.stsmartcontrol.core;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }
}
