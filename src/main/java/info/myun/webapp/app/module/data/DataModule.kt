package info.myun.webapp.app.module.data

import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridObject

/**
 * 数据模块
 */
class DataModule(container: HybridContainer) : HybridObject(container),
    DataObjectInterface
