// Stand-in for the io.realm library (native, Android-only): the untyped Realm a migration receives.
package io.realm;

public class DynamicRealm {

    private final RealmSchema mSchema = new RealmSchema();

    DynamicRealm() {}

    public RealmSchema getSchema() {
        return mSchema;
    }
}
