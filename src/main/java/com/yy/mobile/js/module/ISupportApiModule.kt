/*
 * Combines IApiModule with ISupportApi, so one object handles calls and also manages modules.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

interface ISupportApiModule : IApiModule, ISupportApi
