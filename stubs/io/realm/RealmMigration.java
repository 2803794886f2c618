// Stand-in for the io.realm library (native, Android-only): the schema migration hook.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
