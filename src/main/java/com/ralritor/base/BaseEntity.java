/*
 * Empty base whose only role is to make subclasses Serializable.
 */
package com.ralritor.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}
