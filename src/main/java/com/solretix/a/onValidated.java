package com.solretix.a;

/**
 * The success data of a validation, passed to cleanup.cca_continue.
 */
public class onValidated {
}
