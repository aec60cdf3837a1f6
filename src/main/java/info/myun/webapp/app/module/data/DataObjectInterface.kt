package info.myun.webapp.app.module.data

/**
 * 数据模块接口
 */
interface DataObjectInterface {

}
