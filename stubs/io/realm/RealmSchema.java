// Stand-in for the io.realm library (native, Android-only): the schema of a DynamicRealm. The
// in-memory store has no schema to change, so it holds nothing.
package io.realm;

public class RealmSchema {

    RealmSchema() {}
}
