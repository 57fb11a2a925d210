/*
 * Contract for applying one authentication mechanism's settings from a driver credential onto a
 * Connection3.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.Connection3;

public interface CredentialConfigurer {

    void configure(Connection3 connection, MongoCredential credential);
}
