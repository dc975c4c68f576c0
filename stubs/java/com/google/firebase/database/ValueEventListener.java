// Stand-in for firebase-database's ValueEventListener: receives a node's value, or the error that stopped the read.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
