/*
 * Empty interface with no methods; implementing it only adds a type.
 */
package app.cyvato.ui;

public interface MarkerInterface {

}
