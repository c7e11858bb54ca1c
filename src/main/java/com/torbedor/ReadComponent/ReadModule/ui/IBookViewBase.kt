/*
 * Empty marker interface, used as the view type that IBookPresenterBase.setView accepts.
 */
package com.torbedor.ReadComponent.ReadModule.ui

interface IBookViewBase
