/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package mx.draveto.usuario;

public class ClsFiltro {
}
