/*
 * Builds report column definitions and turns a material's flex auxiliary-property value into
 * display text for a report row. Both createColumn overloads share one factory, which picks
 * display settings from the field type string. getDisplayValueForReport writes the given ids into
 * the caller's row object, loads its references, and then formats the flex property, so the row is
 * changed as a side effect.
 */
package kd.mmc.mrp.report.util;

import java.util.ArrayList;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ReportUtil {

    /**
     * Used only to record failures while formatting display values.
     */
    private static final Log logger = LogFactory.getLog(ReportUtil.class);

    /**
     * 创建列
     *
     * @param caption   列标题
     * @param fieldKey  字段key
     * @param fieldType 字段类型
     * @return 生成的列对象
     */
    public static ReportColumn createColumn(String caption, String fieldKey, String fieldType) {
        ReportColumn column = new ReportColumn();
        column.setCaption(new LocaleString(caption));
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        // Basedata columns show the referenced record's "name" property. Qty columns show zeros
        // instead of leaving them blank. Any other type gets neither setting.
        if ("basedata".equals(fieldType)) {
            column.setDisplayProp("name");
        } else if ("qty".equals(fieldType)) {
            column.setZeroShow(true);
        }
        return column;
    }

    /**
     * 创建列
     *
     * @param caption   列标题
     * @param fieldKey  字段key
     * @param fieldType 字段类型
     * @param hide      是否隐藏
     * @return 生成的列对象
     */
    public static AbstractReportColumn createColumn(String caption, String fieldKey, String fieldType, boolean hide) {
        ReportColumn column = createColumn(caption, fieldKey, fieldType);
        column.setHide(hide);
        return column;
    }

    /**
     * 根据物料ID和辅助属性ID生成显示值
     *
     * @param data              待处理的单据体对象
     * @param materialSign      对应商品的标识
     * @param auxpropertySign   辅助属性的标识
     * @param materialId        商品ID
     * @param auxpropertyId     辅助属性ID
     * @return                  返回显示值
     */
    public static String getDisplayValueForReport(DynamicObject data, String materialSign, String auxpropertySign, Long materialId, Long auxpropertyId) {
        String value = "";
        DataEntityPropertyCollection properties = data.getDataEntityType().getProperties();
        // The property named by auxpropertySign is read as a flex property, and its base property
        // key tells the formatter which property to use.
        FlexProp flexProp = (FlexProp) properties.get(auxpropertySign);
        // The ids go into the "<sign>_id" fields of the caller's object, which overwrites any
        // values already there.
        data.set(materialSign + "_id", materialId);
        data.set(auxpropertySign + "_id", auxpropertyId);
        // This must come after the id writes, because the formatter reads the loaded reference
        // objects.
        BusinessDataReader.loadRefence(new DynamicObject[]{data}, data.getDataEntityType());
        FlexValueFormatter flexValueFormat = new FlexValueFormatter();
        try{
            Object srcValue = flexValueFormat.getDisplayValueForReport(data, flexProp, flexProp.getBasePropertyKey());
            // A list result is joined with semicolons, for example ["Red","L"] becomes "Red;L".
            if(srcValue instanceof ArrayList){
                value = String.join(";", (ArrayList)srcValue);
            }else {
                value = srcValue.toString();
            }
        }catch (Exception ex){
            // On any failure the error is logged and the method returns an empty string.
            logger.error(ex);
        }
        return value;
    }
}
