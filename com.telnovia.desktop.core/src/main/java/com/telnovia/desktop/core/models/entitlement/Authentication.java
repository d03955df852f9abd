package com.telnovia.desktop.core.models.entitlement;

import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that define authentication details of a server
 * It includes type of the server and URL that is entitlement with and success of entitlement
 */
public class Authentication {
	/**
	 * All fields are final, so an instance never changes after construction, and equals and
	 * hashCode stay stable while it is held in a hash collection.
	 */
	private final ServerType serverType;
	private final String serverURL;
	private final boolean isSuccessful;
	
	/**
	 * Constructuer to set declared values of Authentication object
	 * 
	 * @param serverType type of server that entitlement authentication is done
	 * @param serverURL URL that used in entitlement authentication
	 * @param isSuccessful authentication had success status or not
	 */
	public Authentication(ServerType serverType, String serverURL, boolean isSuccessful) {
		this.serverType = serverType;
		this.serverURL = serverURL;
		this.isSuccessful = isSuccessful;
	}
	/**
	 * Getter method to access serverType
	 * 
	 * @return server type that defines of which server is this object defining about
	 */
	public ServerType getServerType() {
		return serverType;
	}
	/**
	 * Getter method to access serverURL value
	 * 
	 * @return server url that is defined in the object
	 */
	public String getServerURL() {
		return serverURL;
	}
	/**
	 * Getter method to access isSuccessful value
	 * 
	 * @return the value of isSuccessful, The authentication is successful or not
	 */
	public boolean isSuccessful() {
		return isSuccessful;
	}
	/**
	 * Authentication has any server or not
	 * 
	 * @return true if they have serverUrl and serverType
	 */
	public boolean hasServer() {
		// A null or empty URL counts as no server even when a type is set, and a URL without a
		// type counts as no server too.
		return StringUtils.isNotEmpty(serverURL) && serverType != null;
	}
	/**
	 * Compairision method to cheak two objects are same or not
	 * 
	 * @return true if two objects are same
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact class is compared, so a subclass instance is never equal to a plain
		// Authentication.
		if (o == null || getClass() != o.getClass()) return false;
		Authentication that = (Authentication) o;
		// Server types are compared by identity, and URLs with a null-safe check, so two instances
		// with null URLs can still be equal.
		return isSuccessful == that.isSuccessful &&
			serverType == that.serverType &&
			Objects.equals(serverURL, that.serverURL);
	}
	/**
	 * HashCode method return hashkey of object fields
	 * 
	 * @return The hashcode of object
	 */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal instances always hash alike.
		return Objects.hash(serverType, serverURL, isSuccessful);
	}
}
