// Stand-in for the persistence framework's exception: raised when the data store cannot be read.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
