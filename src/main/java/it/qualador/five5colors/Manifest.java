/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package it.qualador.five5colors;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="it.qualador.five5colors.permission.C2D_MESSAGE";
    }
}
