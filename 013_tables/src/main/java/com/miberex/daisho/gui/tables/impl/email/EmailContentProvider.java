/*
 * Feeds the email table lazily from stored mails through the inherited lazy content provider,
 * starting with inbox mails ordered newest received first. Column clicks arrive in sortColumn,
 * which turns a column and a direction into a single-column order over the matching mail orderable
 * and hands it to the inherited sort. The provider registers with the shared tag-node/mail
 * relationship handler on construction and unregisters in dispose. Its preStore callbacks remove,
 * update or refresh rows as stored mails or their tag links change, so rows that no longer pass
 * the active filter leave the table.
 */
package com.miberex.daisho.gui.tables.impl.email;

import com.miberex.daisho.core.attributes.order.ComposedOrderable;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.attributes.order.SingleColumnOrder;
import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_TagNode_Mail_Relationship;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.gui.tables.content.AbstractLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Content provider for E-mail table.
 */
public class EmailContentProvider 
      extends AbstractLazyContentProvider< E_EmailColumn, DO_Mail_Type >  {

	/**
	 * Shared by all instances of this class. Each instance adds itself here as a listener in the
	 * constructor, and dispose must remove it again.
	 */
	private static final DH_TagNode_Mail_Relationship_Handler
	   tagNodeMailRelationHandler = DH_TagNode_Mail_Relationship_Handler.getInstance();
	
  private static final DH_TagMail_RelationshipHandler 
     tagMailRelationHandler = DH_TagMail_RelationshipHandler.getInstance();
  
  // Serves for defining orderable data from mails.
  private static final DO_Mail_Type mailType = DO_Mail_Type.getInstance();
  
  /**
   * The orderables are built once for the class from the mail type's orderable definitions, and
   * every sort request reuses them.
   */
  private static final Orderable FROM_NAME_ORD = 
      DO_Mail_Type.E_MailOrderables.FROM_NAME.def
      .createOrderable( mailType );
  private static final Orderable FROM_ADDRESS_ORD = 
      DO_Mail_Type.E_MailOrderables.FROM_ADDRESS.def
      .createOrderable( mailType );
  
  /**
   * Sorting by sender combines the name orderable followed by the address orderable.
   */
  private static final Orderable FROM_ORD = 
      new ComposedOrderable(new Orderable[] { FROM_NAME_ORD, FROM_ADDRESS_ORD } );
  private static final Orderable REPLY_TO_ORD = 
		  DO_Mail_Type.E_MailOrderables.REPLY_TO.def
		  	.createOrderable( mailType );
  private static final Orderable TO_ORD = 
		  DO_Mail_Type.E_MailOrderables.TO.def
		  	.createOrderable( mailType );
  private static final Orderable CC_ORD = 
		  DO_Mail_Type.E_MailOrderables.CC.def
		  	.createOrderable( mailType );
  private static final Orderable BCC_ORD = 
		  DO_Mail_Type.E_MailOrderables.BCC.def
		  	.createOrderable( mailType );
  private static final Orderable SUBJECT_ORD = 
		  DO_Mail_Type.E_MailOrderables.SUBJECT.def
		  	.createOrderable( mailType );
  private static final Orderable SIZE_ORD = 
		  DO_Mail_Type.E_MailOrderables.SIZE.def
		  	.createOrderable( mailType );
  private static final Orderable CREATED_ORD = 
		  DO_Mail_Type.E_MailOrderables.CREATED.def
		  	.createOrderable( mailType );
  private static final Orderable SENT_ORD = 
		  DO_Mail_Type.E_MailOrderables.SENT.def
		  	.createOrderable( mailType );
  private static final Orderable RECEIVED_ORD = 
		  DO_Mail_Type.E_MailOrderables.RECEIVED.def
		  	.createOrderable( mailType );
  private static final Orderable STATUS_ORD = 
		  DO_Mail_Type.E_MailOrderables.STATUS.def
		  .createOrderable( mailType );
  private static final Orderable REACTION_ORD = 
		  DO_Mail_Type.E_MailOrderables.REACTION.def
		  .createOrderable( mailType );
  private static final Orderable PRIORITY_ORD = 
		  DO_Mail_Type.E_MailOrderables.PRIORITY.def
		  .createOrderable( mailType );
  private static final Orderable HAS_ATTACHMENTS_ORD = 
		  DO_Mail_Type.E_MailOrderables.HAS_ATTACHMENTS.def
		  .createOrderable( mailType );
  private static final Orderable FLAG_ORD = 
		  DO_Mail_Type.E_MailOrderables.FLAG.def
		  .createOrderable( mailType );
  
  public EmailContentProvider(
      TableViewer tableViewer,
      DO_Mail_Type type,
      boolean populate,
      DBConnectionType conntype
  ) throws DaishoDB_Exception {
    // The initial state passed up is an order by received time descending, the inbox tag filter,
    // whether to populate now, and the given connection type.
    super(
        tableViewer,
        type,
        new SingleColumnOrder(
            RECEIVED_ORD,
            E_OrderModifier.DESC
            ),
        E_PredefinedTag.INBOX.getFilterExprForFilter(),
        populate,
        conntype
    );
    // The static handler keeps this provider as a listener until dispose removes it, so each
    // constructed provider has to be disposed.
    tagNodeMailRelationHandler.addObjectTypeListener( this );
  }

  public void sort() {
    //not implemented, sorting is done through sortColumn
  }

	@Override
	public void sortColumn( E_EmailColumn column, ISortableLazyContentProvider.Order direction ) {
		// Stays null for any column without a case, and the check further down then turns the call
		// into a no-op.
		Orderable orderable = null;
		switch( column ) {
			case FROM:
				orderable = FROM_ORD;
				break;			
			case REPLY_TO:
				orderable = REPLY_TO_ORD;
				break;
			case TO:
				orderable = TO_ORD;
				break;
			case CC:
				orderable = CC_ORD;
				break;
			case BCC:
				orderable = BCC_ORD;
				break;
			case SUBJECT:
				orderable = SUBJECT_ORD;
				break;
			case SIZE:
				orderable = SIZE_ORD;
				break;
			case CREATED:
				orderable = CREATED_ORD;
				break;
			case SENT:
				orderable = SENT_ORD;
				break;
			case RECEIVED:
				orderable = RECEIVED_ORD;
				break;
			case PRIORITY:
				orderable = PRIORITY_ORD;
				break;
			case STATUS:
				orderable = STATUS_ORD;
				break;
			case REACTION:
				orderable = REACTION_ORD;
				break;
			case FLAG:
				orderable = FLAG_ORD;
				break;
			case HAS_ATTACHMENTS:
				orderable = HAS_ATTACHMENTS_ORD;
				break;
      default:
        break;
			
		}
		
		// Translates the table's Order value into the storage E_OrderModifier. An unmatched value
		// leaves it null, and nothing is sorted.
		E_OrderModifier modifier = null;
		switch( direction ) {
			case ASC:
				modifier = E_OrderModifier.ASC; 
				break;
			case DESC:
				modifier = E_OrderModifier.DESC; 
				break;
      default:
        break;		
		}
		
		// The order is rebuilt only when both the column and the direction were resolved. For
		// example, Subject with DESC becomes a SingleColumnOrder over SUBJECT_ORD with DESC. A
		// storage failure is only printed.
		if( orderable != null && modifier != null ) {
			IConcreteOrder order = new SingleColumnOrder( orderable, modifier );
			try {
        super.sort( order );
      } catch( DaishoDB_Exception e ) {
        // \TODO: Handle this properly.
        e.printStackTrace();
      }
		}
	}
  
  @Override
  public void preStore_updated(
      Long id,
      List< ? extends DO_DaishoObject > updatedObjectList
  ) {
    // The type of the batch is judged from its first element only. Empty batches and batches of
    // other object types are ignored without touching the viewer.
    if( 
        updatedObjectList.isEmpty()
        || !( updatedObjectList.get( 0 ) instanceof DO_Mail )  
    ) {
      return;
    }
    
    // Stores the event id in the inherited field before any row is changed.
    previousEventID = id;
    
    // \todo: handle in case of deletation
    for( DO_DaishoObject obj: updatedObjectList ) {
      // With no filter set, no row is removed or updated, but the refresh below still runs.
      if (
           contentProviderFilter != null
           && obj instanceof DO_Mail
      ) {
        // A mail that no longer passes the filter is taken out of the table. A mail that still
        // passes has its row updated with null properties, which in JFace means all of them.
        if( ! contentProviderFilter.showObject( obj ) ) {
          tableViewer.remove( obj );
        } else {
          tableViewer.update( obj, null );
        }
      }
    }
    tableViewer.refresh();
  }

  @Override
  public void preStore_created(
      Long id,
      List< ? extends DO_DaishoObject > createdObjectslist
  ) {
    // Created batches matter here only when they hold tag-node/mail links, again judged from the
    // first element.
    if(
        createdObjectslist.isEmpty()
        || !( createdObjectslist.get( 0 ) instanceof DO_TagNode_Mail_Relationship )
    ) {
      return;
    }
    
    for( DO_DaishoObject obj: createdObjectslist ) {
      if( 
            contentProviderFilter != null
            && obj instanceof DO_TagNode_Mail_Relationship
      ) {
        DO_TagNode_Mail_Relationship rel = 
            ( DO_TagNode_Mail_Relationship ) obj;
        // The filter checks the linked mail, not the link, and the viewer removes that mail. Mails
        // that still pass are left as they are, and no rows are added here.
        DO_Mail mail = rel.getMail();
        if( ! contentProviderFilter.showObject( mail ) ) {
          tableViewer.remove( mail );
          // The event id is recorded only when a row was actually removed. preStore_updated, by
          // contrast, records it for every mail batch.
          previousEventID = id;
        }
      }
    } 
    tableViewer.refresh();
  }
	
	@Override
	public void dispose() {
    // Unregistering from the static handler stops relationship events from reaching this provider
    // after it is disposed.
    super.dispose();
    tagNodeMailRelationHandler.removeObjectTypeListener( this );
	}
}
