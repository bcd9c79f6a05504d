package com.lanbevio.util;

import java.io.Serializable;

/**
 * Marker interface which data transfer Objects must implement.
*/

public interface DataTransferObject extends Serializable {

}
