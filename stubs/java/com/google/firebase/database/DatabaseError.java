// Stand-in for firebase-database's DatabaseError: a read that failed.
package com.google.firebase.database;

public class DatabaseError {

    DatabaseError() {
    }
}
