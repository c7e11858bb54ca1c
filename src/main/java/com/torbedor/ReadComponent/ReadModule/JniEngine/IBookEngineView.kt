/*
 * Marker view contract for the native engine that adds nothing to IBookViewBase.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase

interface IBookEngineView : IBookViewBase
