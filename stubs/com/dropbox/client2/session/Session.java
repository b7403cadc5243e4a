/*
 * Stand-in for the cloud storage session type: only the access type that the app asks for.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType { DROPBOX }
}
