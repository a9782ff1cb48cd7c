/*
 * Empty class with no fields or methods, so it carries no data of its own.
 */
package com.teltevo.tallerbike.model.Views;

public class ServiceView {
}
