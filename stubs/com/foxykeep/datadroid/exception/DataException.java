// Replacement for DataDroid's DataException: an operation could not handle its data.
package com.foxykeep.datadroid.exception;

public class DataException extends Exception {
}
