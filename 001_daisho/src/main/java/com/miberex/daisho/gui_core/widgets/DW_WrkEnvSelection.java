/*
 * A composite showing an icon label beside a read-only combo of work environments read from the
 * database. The constructor sets a content provider that turns a List into an array and a label
 * provider that shows each environment's name, then calls loadEnvironments to fill the combo and
 * preselect the first environment flagged as default. Picking an entry makes it the current work
 * environment through the handler straight away, whatever happens to the attribute.
 * attachAttribute must run before loadFromAttr or storeInAttr, since both read daishoAttr. Those
 * two copy the selection to and from a foreign key, with the placeholder key meaning "no
 * environment".
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.Activator;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog for selecting working environment for loading the application into.
 * This will load with the default environment, so I hope there's a default.
 *
 */
public class DW_WrkEnvSelection extends Composite implements IDaishoWidget
{
    /**
     * Foreign key attribute bound by attachAttribute; it is null until then, so loadFromAttr and
     * storeInAttr need that call first.
     */
    private DA_ForeignKey daishoAttr;
    /**
     * Viewer over the read-only combo; its input is the environment list set in loadEnvironments.
     */
    final
    ComboViewer comboViewer;
    final
    CLabel iconLabel;

    /**
     * Environments last fetched from the database; it stays null while no connection has been
     * available.
     */
    private List<DO_DaishoObject> allWorkEnvironment = null;
    private DO_WorkEnvironment_Type environmentType = DO_WorkEnvironment_Type.getInstance();

    /**
     * Builds the label and combo, sets both providers and then loads the environments, so the
     * viewer already has a content provider when it gets its input.
     */
    public DW_WrkEnvSelection(Composite parent, int Style)
    {
        super(parent, Style);
        
        // Two columns, so the icon label takes the first cell and the combo the second.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.marginLeft = 3;
        gridLayout.numColumns = 2;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 2;
        setLayout(gridLayout);

        iconLabel = new CLabel(this, SWT.NONE);
        iconLabel.setText(Messages.getString("DW_WrkEnvSelection.0")); //$NON-NLS-1$
        iconLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
            "icons/work-environment_16-px.png")); //$NON-NLS-1$
        comboViewer = new ComboViewer(this, SWT.READ_ONLY);
        // A selection change, whether made by the user or by setting the viewer's selection, makes
        // the chosen environment the current one at once, before any storeInAttr. Elements that
        // are not work environments are ignored.
        comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (element instanceof DO_WorkEnvironment)
                {
                    DO_WorkEnvironment selected  = (DO_WorkEnvironment) element;
                    DH_WorkEnvironment_Handler handler = DH_WorkEnvironment_Handler.getInstance();
                    handler.setAsCurrentWorkEnvironment(selected);
                }
            }
        });
        final Combo combo = comboViewer.getCombo();
        combo.setVisibleItemCount(10);
        combo.setSize(100, -1);
        combo.setSelection(new Point(0, 0));
        // The combo fills its column and takes the extra space, so the width set just above only
        // applies until the layout runs.
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        
        // JFace requires a content provider before setInput, which is why both providers are in
        // place before loadEnvironments runs.
        final WrkEnvContentProvider contentProvider = new WrkEnvContentProvider();
        comboViewer.setContentProvider(contentProvider);
        comboViewer.setLabelProvider(new WrkEnvLabelProvider(contentProvider));
        loadEnvironments();
    }

    /**
     * check and attach
     */
    public void attachAttribute(final DA_DaishoAttr attr)
        throws Err_InvalidAttrType
    {
        // Only FOREIGN_KEY attributes are accepted; the cast below relies on this check.
        if (attr.getE_Type() != E_DA_AttrType.FOREIGN_KEY)
        {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }
        daishoAttr = (DA_ForeignKey) attr;

    }

    /**
     * loadAttribute reads up either the related daisho object
     * and updates the visual interface with that data.
     * 
     * 
     */
    public void loadFromAttr()
    {
        // A placeholder key means no environment is stored, and the combo keeps whatever it
        // already shows, for example the default chosen in loadEnvironments.
        PrimaryKey envKey = daishoAttr.getKey();
        if(!envKey.equals(DO_DaishoObject.getPlaceholderKey()))
        {
            DO_DaishoObject object = daishoAttr.getDO_DaishoObject();
            if(object instanceof DO_WorkEnvironment)
            {                
                DO_WorkEnvironment env = (DO_WorkEnvironment) object;
                
                if ( env != null)
                {
                    ISelection selection = new StructuredSelection(env);
                    comboViewer.setSelection(selection);
                }
            }
        }
    }

    /**
     * storeInAttr iterates throught the widget and updates the 
     * daisho object that's related to the system. The object pointer is in the attr,
     * and the attr contains only the changes. 
     * If there is no attr, the next layer up needs to take care of the necessary operations.
     * 
     * 
     * Go through all the different options and update them all.
     */
    public void storeInAttr()
    {
        // An empty selection writes the placeholder key. A selected element that is not a work
        // environment leaves the attribute unchanged.
        ISelection sel = comboViewer.getSelection();
        if(sel instanceof StructuredSelection)
        {
            StructuredSelection selection = (StructuredSelection) sel; 
            if(selection.isEmpty())
            {
                daishoAttr.set(DO_DaishoObject.getPlaceholderKey());                
            }
            else
            {
                Object object = selection.getFirstElement();
                if(object instanceof DO_WorkEnvironment)
                {                
                    DO_WorkEnvironment env = (DO_WorkEnvironment) object;
                    daishoAttr.set(env.getPrimaryKey());
                }
                
            }
        }
    }


    /**
     * Loads all environments from the DB in the combo (list) control
     */
    public void loadEnvironments()
    {
        try
        {
            // Without a connection nothing is loaded: the combo keeps its earlier contents and
            // allWorkEnvironment keeps its earlier value.
            if ( DaishoDB.isConnected())
            {
                allWorkEnvironment = DH_WorkEnvironment_Handler.getInstance().getAll(environmentType);
                comboViewer.setInput(allWorkEnvironment);
                
                Combo combo = comboViewer.getCombo();
                int index = 0;
                // Finds the first default environment. For [A, B(default), C] the loop breaks at
                // index 1. If none is default, index ends at the list size, an index SWT's
                // Combo.select ignores, so nothing is selected.
                for (DO_DaishoObject obj : allWorkEnvironment)
                {
                    // Each element returned by getAll must be a DO_WorkEnvironment. Otherwise this
                    // cast throws a ClassCastException, which the catch below does not handle.
                    DO_WorkEnvironment env = (DO_WorkEnvironment) obj;
                    if ( env.isDefault() )
                    {
                        break;
                    }
                    index++;
                }
                combo.select(index);
            }
        } catch (DaishoDB_Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the combo's items. A List input becomes an array and any other input gives null.
     */
    class WrkEnvContentProvider implements IStructuredContentProvider
    {

        public Object[] getElements(Object inputElement)
        {
            if ( inputElement instanceof List<?>) {
                List<?> list = (List<?>) inputElement; 
                // Copying into a DO_WorkEnvironment array throws ArrayStoreException if the list
                // holds any other type.
                return list.toArray(new DO_WorkEnvironment[0]); 
            }
            return null;
        }

        public void dispose()
        {}

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {}

    }

    /**
     * Shows each environment's name with no image. Its listener methods do nothing, so labels
     * change only when the viewer refreshes.
     */
    class WrkEnvLabelProvider implements ILabelProvider
    {
        final WrkEnvContentProvider contentProvider;

        public WrkEnvLabelProvider(final WrkEnvContentProvider contentProvider)
        {
            this.contentProvider = contentProvider;
        }

        @Override
        public String getText(Object element)
        {
            if ( element instanceof DO_WorkEnvironment ) {
                DO_WorkEnvironment env = (DO_WorkEnvironment) element;
                return env.getName(); 
            }
            return null;
        }

        @Override
        public Image getImage(Object element)
        {
            return null;
        }

        @Override
        public void addListener(ILabelProviderListener listener)
        {
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener)
        {
        }
    }

}
