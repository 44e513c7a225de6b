package com.yy.mobile.js.module

/**
 * Bound counterpart of ISupportApiModule.
 */
interface IBindSupportApiModule : IBindApiModule, IBindSupportApi
