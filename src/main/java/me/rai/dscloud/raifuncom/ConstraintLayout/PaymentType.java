/*
 * A package-private enum of four payment type constants.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

enum PaymentType{
    line,
    google,
    jkoon,
    tspg
}
