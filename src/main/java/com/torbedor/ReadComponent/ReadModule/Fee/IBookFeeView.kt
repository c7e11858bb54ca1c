/*
 * Marks the view type that the fee presenter's setView casts to.
 */
package com.torbedor.ReadComponent.ReadModule.Fee

import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase

interface IBookFeeView : IBookViewBase
