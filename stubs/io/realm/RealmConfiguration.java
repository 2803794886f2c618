// Stand-in for the io.realm library (native, Android-only): names the store of the app data folder
// given to Realm.init. The schema version and migration are kept but never needed, as the
// in-memory store always starts fresh.
package io.realm;

public class RealmConfiguration {

    private final String mPath;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mPath = builder.mPath;
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    String getPath() {
        return mPath;
    }

    public static class Builder {

        private final String mPath = Realm.getInitPath();
        private long mSchemaVersion;
        private RealmMigration mMigration;

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
